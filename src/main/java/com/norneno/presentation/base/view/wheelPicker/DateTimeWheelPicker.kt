/*
 * Shows three wheels for day, month and year and turns the selection into an ISO-style string or a
 * locale-formatted date. The year wheel is filled first and the month wheel second. The day list
 * is then built from the year and month those two wheels currently show. The month and year
 * listeners rebuild the day list whenever either changes, so it always matches that month's real
 * length. setDate goes the other way: it parses an ISO string and moves each wheel to the matching
 * entry, if one exists.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.NorneNo.KazanKamin.R
import com.norneno.domain.logging.ErrorLogger
import com.norneno.domain.date.CalendarProvider
import com.norneno.domain.date.DateParser
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateTimeWheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Wheel positions start at 0 while days start at 1, so position 4 means day 5.
     */
    private val currentDay: Int get() = findViewById<WheelPicker>(R.id.whWheelPickerDay).currentItemPosition + 1
    /**
     * This stays 0-based to match Calendar.MONTH, so January is 0; getDate adds one when printing.
     */
    private val currentMonth: Int get() = findViewById<WheelPicker>(R.id.whWheelPickerMonth).currentItemPosition
    /**
     * The wheel position indexes into years, so with years 1900..1999, position 99 gives 1999.
     */
    private val currentYear: Int get() = years[findViewById<WheelPicker>(R.id.whWheelPickerYear).currentItemPosition]

    private val datePattern by lazy { Suppliers.datePattern() }
    private val localeDateFormat by lazy { SimpleDateFormat(datePattern, Locale.getDefault()) }

    /**
     * The calendar is read once, on first use, so the default year-range end and the initial month
     * stay fixed for this view's life.
     */
    private val calendar by lazy { Suppliers.calendar() }
    private val days = ArrayList<Int>()
    private val months = ArrayList<String>()
    private val years = ArrayList<Int>()

    private var selectedMonth = ""

    // Rebuilds the day list whenever another year is picked, as February's length may change
    private val onYearSelectedListener = object : WheelPicker.OnItemSelectedListener {
        override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) = populateDays()
    }

    // Rebuilds the day list whenever another month is picked
    private val onMonthSelectedListener = object : WheelPicker.OnItemSelectedListener {
        override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
            // The month wheel's data is the month name, and selectedMonth starts empty, so the
            // first pick always rebuilds the days.
            if (selectedMonth == data) return
            populateDays()
            selectedMonth = data as? String ?: ""
        }
    }

    /**
     * A nonzero value sets the exclusive end of the year range; zero means the current year. Only
     * the year list is rebuilt here.
     */
    var maxYear: Int = 0
        set(value) {
            field = value
            populateYears()
        }

    init {
        LinearLayout.inflate(context, R.layout.custom_date_time_wheel_picker, this)

        // Years and months must be filled before days, since populateDays reads currentYear and
        // currentMonth from those wheels.
        populateYears()
        populateMonths()
        populateDays()

        findViewById<WheelPicker>(R.id.whWheelPickerMonth)
            .setOnItemSelectedListener(onMonthSelectedListener)
        findViewById<WheelPicker>(R.id.whWheelPickerYear)
            .setOnItemSelectedListener(onYearSelectedListener)
    }

    private fun populateDays() {
        days.clear()
        val calendar = CalendarProvider.now()
        // The calendar is set to the 1st of the picked month, and getActualMaximum then gives its
        // length, e.g. 29 for February 2000 and 28 for February 1999.
        calendar.set(currentYear, currentMonth, 1)
        for (index in 1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            days.add(index)
        }
        findViewById<WheelPicker>(R.id.whWheelPickerDay).setData(days)
    }

    private fun populateMonths() {
        months.clear()
        // The symbols hold a thirteenth, empty month for calendars that have one.
        months.addAll(DateFormatSymbols().months.filter { it.isNotEmpty() })
        findViewById<WheelPicker>(R.id.whWheelPickerMonth).setData(months)
        findViewById<WheelPicker>(R.id.whWheelPickerMonth).setSelectedItemPosition(calendar.get(Calendar.MONTH), false)
    }

    private fun populateYears() {
        years.clear()
        // This gives 100 years ending just before end: end 2000 gives 1900..1999, and the last
        // one, 1999, is preselected.
        val end = if (maxYear != 0) maxYear else calendar.get(Calendar.YEAR)
        for (index in end - 100 until end) {
            years.add(index)
        }
        findViewById<WheelPicker>(R.id.whWheelPickerYear).setData(years)
        findViewById<WheelPicker>(R.id.whWheelPickerYear).setSelectedItemPosition(years.size - 1, false)
    }

    private fun selectDay(day: Int) {
        // A day missing from the list, such as 31 while a 30-day month is shown, is skipped
        // without changing the wheel.
        val position = days.indexOf(day)
        if (position >= 0) {
            findViewById<WheelPicker>(R.id.whWheelPickerDay).setSelectedItemPosition(position, false)
        }
    }

    private fun selectMonth(index: Int) {
        if (index in 0 until months.size) {
            findViewById<WheelPicker>(R.id.whWheelPickerMonth).setSelectedItemPosition(index, false)
        }
    }

    private fun selectYear(year: Int) {
        val position = years.indexOf(year)
        if (position >= 0) {
            findViewById<WheelPicker>(R.id.whWheelPickerYear).setSelectedItemPosition(position, false)
        }
    }

    /**
     * Null input gives an empty string; any parse or format failure is logged and also gives an
     * empty string.
     */
    fun formatDate(isoDate: String?): String {
        return try {
            isoDate?.let {
                val date = DateParser.parse(isoDate)
                localeDateFormat.format(date.time)
            } ?: ""
        } catch (exception: Exception) {
            ErrorLogger.log(exception)
            ""
        }
    }

    fun getDate(): String {
        // For example, year 1999, month position 1 and day position 4 give "1999-02-05".
        val month = String.format("%02d", currentMonth + 1)
        val day = String.format("%02d", currentDay)
        return "$currentYear-$month-$day"
    }

    fun getFormattedDate(): String {
        val date = CalendarProvider.now()
        date.set(currentYear, currentMonth, currentDay)

        // Only ParseException is caught here; other exceptions propagate.
        return try {
            localeDateFormat.format(date.time)
        } catch (cause: ParseException) {
            ErrorLogger.log(cause)
            ""
        }
    }

    /**
     * A year outside the 100-year range leaves the year wheel where it was.
     */
    fun setDate(isoDate: String) {
        val date = DateParser.parse(isoDate)
        selectYear(date.get(Calendar.YEAR))
        selectMonth(date.get(Calendar.MONTH))
        selectDay(date.get(Calendar.DAY_OF_MONTH))
    }

    private object Suppliers {

        @Suppress("nothing_to_inline")
        inline fun datePattern(): String {
            return DatePattern.dateLocalizationPattern
        }

        @Suppress("nothing_to_inline")
        inline fun calendar(): Calendar {
            return CalendarProvider.now()
        }
    }
}
