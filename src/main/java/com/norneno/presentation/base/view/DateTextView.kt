package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.norneno.presentation.base.view.wheelPicker.DatePattern
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Text view that shows a date in the user's date pattern. */
class DateTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setDate(date: Date) {
        text = SimpleDateFormat(DatePattern.instance.dateLocalizationPattern, Locale.getDefault()).format(date)
    }
}
