/*
 * Fills four fixed text lines from a HeaderState, each shown or hidden by the state's flags and
 * filled through a format string with one argument, and recolours them for where the view sits.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.core.data.config.CurrencyConfig
import app.core.extensions.PriceFormatter
import app.core.extensions.children
import app.core.extensions.getThemeColor
import app.core.extensions.setVisible
import app.core.features.ui.menu.header.HeaderState
import com.NorneNo.KazanKamin.R

/** The delivery terms: minimum order, delivery time, delivery cost and the sum from which delivery is free. */
class HeaderMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun bind(state: HeaderState) {
        // Prices go through price, so the line gets the formatted amount followed by the currency
        // symbol.
        line(R.id.header_min_order, !state.minOrderLabelHidden, R.string.header_menu_min_order, price(state.minSumDelivery))
        // The delivery time line is always shown.
        line(R.id.header_delivery_time, true, R.string.header_menu_time, state.timeDelivery)
        // Hidden when the state skips its label or the order is for pickup.
        line(R.id.header_delivery_cost, !state.skipDeliveryLabel && !state.isPickupMode,
            R.string.header_menu_delivery_cost, state.freeDeliveryLabel)
        line(R.id.header_free_delivery, state.showFreeDeliveryVariable, R.string.header_menu_free_from, price(state.minSumFreeDelivery))
    }

    /** As the list's header it takes the toolbar's colours; elsewhere (a dialog) plain text. */
    fun setIsHeaderView(isHeader: Boolean) {
        setBackgroundColor(if (isHeader) context.getThemeColor(R.attr.colorToolbar) else Color.TRANSPARENT)
        val color = context.getThemeColor(if (isHeader) R.attr.colorToolbarText else R.attr.colorMainText)
        // Every direct child must be a TextView for this cast to hold.
        children.forEach { (it as TextView).setTextColor(color) }
    }

    private fun line(id: Int, visible: Boolean, text: Int, value: String) = findViewById<TextView>(id).run {
        // The text is set even on a hidden line, so each line always holds the last state's value.
        setVisible(visible)
        this.text = context.getString(text, value)
    }

    /**
     * The formatted amount, a space, then the currency symbol.
     */
    private fun price(value: Double) = "${PriceFormatter.format(value)} ${CurrencyConfig.symbol()}"
}
