package com.norneno.domain.date

import java.util.Calendar
import java.util.Date

/** Hands out calendars: "now" under every name the callers use, or one set to a date. */
object CalendarProvider {
    val instance: CalendarProvider get() = this

    fun now(): Calendar = Calendar.getInstance()
    fun create() = now()
    fun newCalendar() = now()
    fun getCalendar() = now()

    fun calendarOf(date: Date): Calendar = now().apply { time = date }
}
