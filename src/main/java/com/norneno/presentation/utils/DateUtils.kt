package com.norneno.presentation.utils

import android.text.format.DateUtils.DAY_IN_MILLIS
import com.norneno.domain.date.CalendarProvider
import java.util.Calendar
import java.util.Date

/** Date arithmetic of the bonus list. */
object DateUtils {
    /** Calls back with the whole calendar days from today to date: 0 today, 1 tomorrow, negative when past. */
    fun daysBetween(date: Date, callback: (days: Int) -> Unit) {
        // Both days are set to 12:00 before dividing by a day, so the epoch-based quotient follows
        // the local date for any offset within ±12 h. For example, 23:59 and 00:01 of the next day
        // come out 1 apart.
        fun day(calendar: Calendar) = calendar.apply {
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
        }.timeInMillis / DAY_IN_MILLIS
        callback((day(CalendarProvider.calendarOf(date)) - day(CalendarProvider.now())).toInt())
    }
}
