package com.norneno.domain.date

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Reads the server's dates (yyyy-MM-dd, anything after it ignored); throws on other text. */
object DateParser {
    fun parse(iso: String): Calendar {
        // Made on each call because SimpleDateFormat keeps parse state. It is strict, so an
        // impossible day or month throws.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
        return CalendarProvider.calendarOf(format.parse(iso)!!)
    }
}
