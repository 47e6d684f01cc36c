package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.norneno.domain.format.DateFormatter
import java.util.Date

/** Text view that shows a date in the user's date pattern. */
class DateTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setDate(date: Date) {
        // A new formatter is made on each call; none is kept between calls.
        text = DateFormatter.create().format(date)
    }
}
