package com.norneno.domain.format

import com.norneno.presentation.base.view.wheelPicker.DatePattern
import java.text.SimpleDateFormat
import java.util.Locale

/** A date format by pattern; create() gives the day format of the user's locale, as the app's dates show. */
open class DateFormatter(pattern: String, locale: Locale = Locale.getDefault()) : SimpleDateFormat(pattern, locale) {
    companion object {
        /**
         * The locale is the default one when create() is called. A later locale change needs a new
         * formatter.
         */
        fun create() = DateFormatter(DatePattern.dateLocalizationPattern)
    }
}
