/*
 * Wraps CountDownTimer: set the prefix and listeners, then call start; cancel stops it.
 */
package app.core.ui.feature.bonus

import android.os.CountDownTimer
import java.util.Date
import java.util.Locale

/** Counts down to target each second, ticking the prefix and the time left as HH:mm:ss. */
class BonusCountDownTimer(target: Date) {
    private var prefix = ""
    private var tick: ((String) -> Unit)? = null
    private var finish: (() -> Unit)? = null
    /**
     * The length is fixed when the object is built, not when start is called.
     */
    private val timer = object : CountDownTimer(target.time - System.currentTimeMillis(), 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            // 3725000 ms gives 3725 s, shown as 01:02:05; hours do not wrap at 24, and Locale.US
            // keeps ASCII digits.
            tick?.invoke(prefix + String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
        }

        override fun onFinish() {
            finish?.invoke()
        }
    }

    fun setPrefix(prefix: String) {
        this.prefix = prefix
    }

    fun setOnTick(listener: (String) -> Unit) {
        tick = listener
    }

    fun setOnFinish(listener: () -> Unit) {
        finish = listener
    }

    fun start() {
        timer.start()
    }

    fun cancel() = timer.cancel()
}
