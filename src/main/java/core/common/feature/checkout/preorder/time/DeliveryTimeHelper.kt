package core.common.feature.checkout.preorder.time

import android.content.Context
import app.core.data.config.AppConfig
import app.core.extensions.showInBottomDialog
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.settings.isOnlyWork
import com.norneno.domain.App
import com.norneno.domain.date.CalendarProvider
import com.norneno.domain.format.DateFormatter
import com.norneno.domain.managers.DeliveryModeHelper
import com.norneno.presentation.base.view.wheelPicker.DatePattern
import com.norneno.presentation.feature.personalinfo.view.DateTimePickerView
import java.util.Calendar

/**
 * The checkout's pre-order time: picked on a DateTimePickerView in a BottomDialog between the settings'
 * earliest time (now plus their minutes; a delivery not before its delivery time) and latest (their days
 * ahead), and, when the settings take orders only in working hours, within that day's hours.
 */
class DeliveryTimeHelper {
    private var pickup = false
    private var errorListener: ((String) -> Unit)? = null
    private var timeSelectedListener: ((Calendar) -> Unit)? = null
    private var clearListener: (() -> Unit)? = null
    /**
     * Read at each use, so changed settings apply to the next check.
     */
    private val settings get() = AppConfig.regionalSettings()

    fun setPickupMode(pickup: Boolean) {
        this.pickup = pickup
    }

    /** The points keep the region's working hours, so the point changes no time. */
    fun setPickupAddress(@Suppress("UNUSED_PARAMETER") address: PickupAddress?) {}

    fun setErrorListener(listener: (String) -> Unit) {
        errorListener = listener
    }

    fun setTimeSelectedListener(listener: (Calendar) -> Unit) {
        timeSelectedListener = listener
    }

    /** Called when the picker is cancelled: the time is taken away (as soon as possible). */
    fun setClearListener(listener: () -> Unit) {
        clearListener = listener
    }

    /**
     * A new calendar on each call, so the earliest time moves on with the clock.
     */
    private fun earliest() = CalendarProvider.now().apply {
        val minutes = settings?.preOrderSettings?.minMinutes ?: 0
        // For a delivery, the larger of the two counts. With 30 settings minutes and 60 delivery
        // minutes, now plus 60.
        add(Calendar.MINUTE, if (pickup) minutes else maxOf(minutes, DeliveryModeHelper.deliveryMinutes))
    }

    /**
     * Without settings, up to one day ahead.
     */
    private fun latest() = CalendarProvider.now().apply { add(Calendar.DATE, settings?.preOrderSettings?.maxDays ?: 1) }

    /** Shows the picker; a valid time picked goes to the time listener, a refused one to the error listener. */
    fun showPicker(context: Context, selected: Calendar?) {
        val picker = DateTimePickerView(context)
        val dialog = context.showInBottomDialog(picker)
        // The picker's bounds are taken once, when it opens. isTimeValid takes them again at the
        // pick, so a picker left open can have its time refused.
        picker.setup(earliest().timeInMillis, latest().timeInMillis, selected?.timeInMillis) { time ->
            when {
                // Null means cancelled: the clear listener runs and the sheet closes.
                time == null -> clearListener?.invoke()
                isTimeValid(time) -> timeSelectedListener?.invoke(time)
                else -> return@setup
            }
            // Reached only after a clear or a valid time. A refused time returns above and leaves
            // the sheet open for another pick.
            dialog.hideSheet()
        }
    }

    /** The time is between the earliest and latest and, if the settings say so, in the day's working hours; else the error listener is told why. */
    fun isTimeValid(time: Calendar?): Boolean {
        // No time gives the "empty" message.
        time ?: return error(R.string.checkout_time_empty)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Adding 5 mod 7 makes the index
        // Monday-first: Monday 2→0, Sunday 1→6. A missing entry gives null.
        val day = settings?.days?.getOrNull((time[Calendar.DAY_OF_WEEK] + 5) % 7)
        // Zero-padded "HH:mm", so comparing text is comparing clock order ("09:30" < "18:00").
        // day.from and day.to must have the same form.
        val clock = "%02d:%02d".format(time[Calendar.HOUR_OF_DAY], time[Calendar.MINUTE])
        val earliest = earliest()
        val latest = latest()
        return when {
            // The range is checked first, so a time out of range gets this message even on a
            // closed day.
            time.before(earliest) || time.after(latest) -> error(R.string.checkout_time_range, format(earliest), format(latest))
            // When isOnlyWork() is false or the day has no entry, any time in range is accepted.
            !settings?.preOrderSettings.isOnlyWork() || day == null -> true
            // A day without from or to counts as closed. Both bounds are inclusive: to "22:00"
            // takes 22:00 but not 22:01.
            day.from == null || day.to == null || clock < day.from || clock > day.to -> error(R.string.checkout_time_closed, day)
            else -> true
        }
    }

    /**
     * Always false, so a check can return error(...) directly.
     */
    private fun error(message: Int, vararg args: Any): Boolean {
        errorListener?.invoke(App.instance().getString(message, *args))
        return false
    }

    fun format(time: Calendar): String = DateFormatter(DatePattern.dateLocalizationPattern + " HH:mm").format(time.time)
}
