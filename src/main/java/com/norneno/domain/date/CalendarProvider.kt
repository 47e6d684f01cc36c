package com.norneno.domain.date

import java.util.Calendar
import java.util.Date

/** Hands out calendars: now, or one set to a date. */
object CalendarProvider {
    fun now(): Calendar = Calendar.getInstance()

    /**
     * A new calendar in the default zone and locale, set to date.
     */
    fun calendarOf(date: Date): Calendar = now().apply { time = date }
}
