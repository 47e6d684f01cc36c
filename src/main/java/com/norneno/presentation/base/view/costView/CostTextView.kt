/*
 * Shows a cost as text. showCost hands the value to CostDisplay's formatter, which stores the raw
 * Double as the cost tag and calls back setCost(Int) for whole values or setRoundedCost with two
 * decimals. Both callbacks format through PriceFormatter and put the result into the pattern.
 */
package com.norneno.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.core.extensions.PriceFormatter

/** Text view showing a cost through a pattern whose %s takes the amount. */
class CostTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), CostDisplay {

    /**
     * The pattern is read only when a cost is shown, so set it before showCost.
     */
    private var pattern = "%s"
    /**
     * Holds the last Double given to the formatter.
     */
    private var costTag: Any? = null

    fun setStringPattern(pattern: String) {
        this.pattern = pattern
    }

    /**
     * For example, setCost(2.5, 3) shows 7.5, which is not whole and goes to setRoundedCost(7.5,
     * 2).
     */
    fun showCost(cost: Double) = CostDisplay.setCost(this, cost)

    /** Shows the cost of count units. */
    fun setCost(cost: Double, count: Int) = showCost(cost * count)

    override fun setCost(cost: Int) {
        text = String.format(pattern, PriceFormatter.format(cost))
    }

    override fun setRoundedCost(cost: Double, fraction: Int) {
        text = String.format(pattern, PriceFormatter.formatRounded(cost, fraction, false))
    }

    override fun getCostTag() = costTag

    override fun setCostTag(tag: Any?) {
        costTag = tag
    }
}
