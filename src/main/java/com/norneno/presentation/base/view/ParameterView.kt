/*
 * Builds one text option per food parameter and paints the chosen one as selected. Tapping an
 * option repaints every child so that only the tapped one looks selected, then passes its
 * parameter to listener. With modifiers, one more option at the end calls modifierListener and
 * never starts out selected.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.core.extensions.children
import app.core.extensions.dp
import app.core.extensions.getThemeColor
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.presentation.utils.DrawableFactory

/** Picks one of a food's parameters (sizes); with modifiers, one more entry opens them. */
class ParameterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var listener: ((FoodParameter) -> Unit)? = null
    var modifierListener: (() -> Unit)? = null

    /**
     * chosen is compared with ==, so it must equal one of parameters for any option to start
     * selected.
     */
    fun setParameters(parameters: List<FoodParameter>, chosen: FoodParameter?, withModifiers: Boolean) {
        // Clears the old options, so repeated calls don't stack them.
        removeAllViews()
        parameters.forEach { parameter ->
            option(parameter.name.orEmpty(), parameter == chosen).setOnClickListener { view ->
                children.forEach { paint(it as TextView, it == view) }
                listener?.invoke(parameter)
            }
        }
        // Tapping this entry leaves the parameter highlight as it is.
        if (withModifiers) option(context.getString(R.string.menu_modifiers), false).setOnClickListener { modifierListener?.invoke() }
    }

    private fun option(text: String, selected: Boolean) = TextView(context).also {
        it.text = text
        it.setPadding(context.dp(12), context.dp(4), context.dp(12), context.dp(4))
        paint(it, selected)
        addView(it)
    }

    /** The chosen one in button colours on the primary colour. */
    private fun paint(view: TextView, selected: Boolean) {
        view.setTextColor(context.getThemeColor(if (selected) R.attr.colorButtonText else R.attr.colorMainText))
        // The selected background is colorPrimary with 12dp corners.
        view.background = if (!selected) null
            else DrawableFactory.createBackground(context.getThemeColor(R.attr.colorPrimary), context.dp(12).toFloat())
    }
}
