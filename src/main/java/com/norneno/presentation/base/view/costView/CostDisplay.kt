package com.norneno.presentation.base.view.costView

/**
 * A view that shows a money value. The formatter hands whole values to setCost(Int) and others to
 * setRoundedCost with two decimals, and keeps the value in the cost tag.
 */
interface CostDisplay {
    /**
     * Both defaults do nothing, so an implementer may override only the form it shows.
     */
    fun setCost(cost: Int) {}
    fun setRoundedCost(cost: Double, fraction: Int) {}
    fun getCostTag(): Any?
    fun setCostTag(tag: Any?)

    companion object {
        fun setCost(view: CostDisplay, cost: Double) = CostFormatter.setCost(view, cost)
    }

    object CostFormatter {
        fun setCost(view: CostDisplay, cost: Double) {
            // The tag keeps the exact value before it is shown in either form.
            view.setCostTag(cost)
            // A whole value such as 150.0 shows as 150; 149.5 goes to setRoundedCost with two
            // decimals.
            if (cost % 1.0 == 0.0) view.setCost(cost.toInt()) else view.setRoundedCost(cost, 2)
        }
    }
}
