package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import com.norneno.domain.date.CalendarProvider
import com.norneno.domain.format.DateFormatter
import java.util.Calendar

/**
 * The same day as millis at 00:00:00.000, in the zone of the calendar CalendarProvider returns.
 */
private fun midnight(millis: Long) = CalendarProvider.now().apply {
    timeInMillis = millis
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** A wheel of the days from the earliest date to the latest; it reports a picked day as days after the first. */
class DateWheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WheelPicker(context, attrs) {
    private var min = 0L
    private var max = 0L
    private var days = emptyList<Calendar>()

    fun setDateListener(listener: (Int) -> Unit) = setOnItemSelectedListener(object : OnItemSelectedListener {
        // position is the day's offset from the first day, the value updateDay takes.
        override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) = listener(position)
    })

    fun setMinDate(millis: Long, @Suppress("UNUSED_PARAMETER") animate: Boolean) {
        min = millis
        fill()
    }

    fun setMaxDate(millis: Long) {
        max = millis
        fill()
    }

    private fun fill() {
        // One entry per day from min's midnight while at or before max; min at 15:00 on the 1st
        // and max at 10:00 on the 3rd give the 1st, 2nd and 3rd, and a max before min's midnight
        // gives none.
        days = generateSequence(midnight(min)) { (it.clone() as Calendar).apply { add(Calendar.DATE, 1) } }
            .takeWhile { it.timeInMillis <= max }.toList()
        val format = DateFormatter.create()
        // setData keeps the current position within the new list.
        setData(days.map { format.format(it.time) })
    }

    fun selectDate(year: Int, month: Int, day: Int, animate: Boolean) {
        val index = days.indexOfFirst { it[Calendar.YEAR] == year && it[Calendar.MONTH] == month && it[Calendar.DATE] == day }
        // A date outside the list leaves the selection as it is.
        if (index >= 0) setSelectedItemPosition(index, animate)
    }

    fun selectCalendar(calendar: Calendar, animate: Boolean) =
        selectDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE], animate)

    /** The picked day at midnight. */
    fun selectedCalendar(): Calendar = days.getOrNull(currentItemPosition)?.clone() as? Calendar ?: midnight(min)
}

/** A wheel of one day's times every 15 minutes, kept between the earliest time and the latest. */
class TimeWheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WheelPicker(context, attrs) {
    private var min = 0L
    private var max = Long.MAX_VALUE
    private var day: Calendar? = null
    /** Minutes of the day. */
    private var times = emptyList<Int>()

    /** Shows the times of the day dayOffset days after reference (the first day offered, at midnight). */
    fun updateDay(dayOffset: Int, reference: Calendar) {
        day = (reference.clone() as Calendar).apply { add(Calendar.DATE, dayOffset) }
        fill()
    }

    fun setMinTime(millis: Long, @Suppress("UNUSED_PARAMETER") animate: Boolean) {
        min = millis
        fill()
    }

    fun setMaxTime(millis: Long, @Suppress("UNUSED_PARAMETER") animate: Boolean) {
        max = millis
        fill()
    }

    private fun fill() {
        // Without updateDay the times are those of min's day.
        val start = (day ?: midnight(min)).timeInMillis
        // Quarter-hour slots whose instant lies in min..max, both ends included; with min at 10:07
        // that day, 10:15 comes first.
        times = (0 until 24 * 60 step 15).filter { start + it * 60_000L in min..max }
        setData(times.map { "%02d:%02d".format(it / 60, it % 60) })
    }

    /** Selects the first time at or after hour:minute. */
    fun selectTime(hour: Int, minute: Int) =
        setSelectedItemPosition(times.indexOfFirst { it >= hour * 60 + minute }.takeIf { it >= 0 } ?: times.lastIndex, true)

    /**
     * Reads 0 when there are no times, so an empty wheel reports 00:00.
     */
    fun selectedHour(): Int = (times.getOrNull(currentItemPosition) ?: 0) / 60

    fun selectedMinute(): Int = (times.getOrNull(currentItemPosition) ?: 0) % 60
}
