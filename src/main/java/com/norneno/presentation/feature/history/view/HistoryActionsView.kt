package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.core.extensions.bindView
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.history.OrderAction
import com.norneno.domain.format.DateFormatter

/** One step of an order's history: what happened and when; style is the settings' Typeface style of the text. */
class HistoryActionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val nameView by bindView<TextView>(R.id.history_action_name)
    private val dateView by bindView<TextView>(R.id.history_action_date)

    fun bind(action: OrderAction, style: Int) {
        nameView.text = action.name
        // setTypeface(typeface, style) keeps the current font family and only applies the style,
        // for example Typeface.BOLD.
        nameView.setTypeface(nameView.typeface, style)
        // A missing date sets the text to null, so the row shows no date at all.
        dateView.text = action.date?.let { DateFormatter("dd.MM HH:mm").format(it) }
        dateView.setTypeface(dateView.typeface, style)
    }
}
