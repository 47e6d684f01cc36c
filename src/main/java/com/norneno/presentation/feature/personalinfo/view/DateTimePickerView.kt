/*
 * Lets the user pick a date and a time-of-day between two instants with a date wheel and a time
 * wheel, then reports the result through a callback. `setup` must be called before use. It links
 * the wheels so a date change updates the time wheel's allowed range, applies the bounds and
 * preselects a value. It also wires the cancel and apply buttons. Cancel reports null; apply
 * reports the date wheel's calendar with its hour and minute taken from the time wheel.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.AttrRes

import com.NorneNo.KazanKamin.R
import com.norneno.domain.date.CalendarProvider
import com.norneno.presentation.base.view.wheelPicker.DateWheelPicker
import com.norneno.presentation.base.view.wheelPicker.TimeWheelPicker

import java.util.Calendar

class DateTimePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Zero means no initial value was given. This is only read inside `setup`.
     */
    private var selectedMillis = 0L

    init {
        inflate(context, R.layout.personal_info_date_time_view, this)
    }

    fun setup(minMillis: Long, maxMillis: Long, initialMillis: Long?, listener: (Calendar?) -> Unit) {
        selectedMillis = initialMillis ?: 0L
        val dateWheelPicker =
            findViewById<DateWheelPicker>(R.id.personal_info_date_wheel_picker)
        val timeWheelPicker = findViewById<TimeWheelPicker>(R.id.personal_info_time_wheel_picker)
        // Midnight of the day that holds `minMillis`. It is both the reference day passed to the
        // time wheel on date changes and the default selection when no initial value exists.
        val calendar = CalendarProvider.now().apply {
            timeInMillis = minMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        // This is registered before the bounds and selection calls below, so any date change those
        // calls report also reaches the time wheel.
        dateWheelPicker.setDateListener { date ->
            timeWheelPicker.updateDay(date, calendar)
        }
        dateWheelPicker.setMinDate(minMillis, false)
        dateWheelPicker.setMaxDate(maxMillis)
        timeWheelPicker.setMinTime(minMillis, false)
        timeWheelPicker.setMaxTime(maxMillis, false)
        // A null or non-positive `initialMillis` falls through to the else branch, which selects
        // the start of the minimum day instead.
        if (selectedMillis > 0) {
            val selected = CalendarProvider.now().apply { timeInMillis = selectedMillis }
            dateWheelPicker.selectDate(
                selected[Calendar.YEAR],
                selected[Calendar.MONTH],
                selected[Calendar.DATE],
                true
            )
            timeWheelPicker.selectTime(selected[Calendar.HOUR_OF_DAY], selected[Calendar.MINUTE])
        } else {
            dateWheelPicker.selectCalendar(calendar, true)
        }
        findViewById<View>(R.id.personal_info_date_time_cancel).setOnClickListener {
            listener(null)
        }
        findViewById<View>(R.id.personal_info_date_time_apply).setOnClickListener {
            // The hour and minute from the time wheel overwrite the date wheel's calendar fields.
            // Other fields, such as seconds, stay as the date wheel returned them.
            val result = dateWheelPicker.selectedCalendar()
            result.set(Calendar.HOUR_OF_DAY, timeWheelPicker.selectedHour())
            result.set(Calendar.MINUTE, timeWheelPicker.selectedMinute())
            listener(result)
        }
    }
}
