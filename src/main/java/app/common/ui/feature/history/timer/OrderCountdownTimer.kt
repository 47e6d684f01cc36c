package app.common.ui.feature.history.timer

import android.os.CountDownTimer
import android.os.SystemClock
import com.norneno.data.dto.history.Order
import java.util.Locale

/**
 * Counts down, a second a tick, the minutes the server gave the order when it was first seen ("mm:ss"), so a row
 * bound again goes on from where it was.
 */
class OrderCountdownTimer(order: Order) {
    private var onTick: ((String, Long) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    /**
     * The key holds both the id and the minutes. A row bound again keeps its end, but new minutes
     * from the server start a fresh countdown. Null minutes end at once.
     */
    private val end = ends.getOrPut("${order.id}/${order.minutesToDone}") {
        SystemClock.elapsedRealtime() + (order.minutesToDone ?: 0) * 60_000L
    }
    /**
     * The time left is taken once, here. An end already past makes the timer finish as soon as it
     * starts.
     */
    private val timer = object : CountDownTimer(end - SystemClock.elapsedRealtime(), 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // This rounds up, so 59,001 ms shows as 60 s, "01:00".
            val seconds = (millisUntilFinished + 999) / 1000
            onTick?.invoke(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60), millisUntilFinished)
        }

        override fun onFinish() {
            onFinish?.invoke()
        }
    }

    fun setOnFinish(listener: () -> Unit) {
        onFinish = listener
    }

    fun setOnTick(listener: (text: String, millisLeft: Long) -> Unit) {
        onTick = listener
    }

    fun start() {
        timer.start()
    }

    fun cancel() = timer.cancel()

    private companion object {
        /** When each order's countdown ends, by order id and the minutes the server gave. */
        val ends = mutableMapOf<String, Long>()
    }
}
