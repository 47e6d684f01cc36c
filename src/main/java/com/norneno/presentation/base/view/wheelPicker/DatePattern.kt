package com.norneno.presentation.base.view.wheelPicker

import android.text.format.DateFormat
import java.util.Locale

/** The date pattern of the user's locale, e.g. MM/dd/yyyy or dd.MM.yyyy. */
object DatePattern {
    /**
     * Read anew each time, so it follows a change of the default locale.
     */
    val dateLocalizationPattern: String
        get() = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyyyy")
}
