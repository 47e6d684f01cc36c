/*
 * Draws one modifier row with its name, its price and an optional struck-through old price, and
 * leaves the selection control to subclasses. bind must run before categoryModifiers or modifier
 * are used. It stores the listener and both models, fills in the name and price, then calls the
 * subclass's updateState. onFinishInflate wires the subclass's clicks through initListeners and
 * applies the strikethrough once.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.presentation.base.view.costView.CostDisplay.CostFormatter
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import app.core.extensions.ResourceUtils
import app.core.extensions.ViewUtils

abstract class BaseModifierItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    /**
     * Reading either lateinit before bind throws UninitializedPropertyAccessException, and that
     * includes a click that arrives first.
     */
    protected lateinit var categoryModifiers: CategoryModifiers

    protected lateinit var modifier: Modifier

    private val nameLazy = ViewUtils.bindView(this, R.id.modifiers_name)

    private val costLazy = ViewUtils.bindView(this, R.id.modifiers_cost)

    private val oldCostLazy = ViewUtils.bindView(this, R.id.modifiers_old_cost)

    /**
     * The cast runs on each read and throws ClassCastException if the view with that id is of
     * another type.
     */
    protected val nameTextView
        get() = nameLazy.value as TextView

    private val costTextView
        get() = costLazy.value as CostTextView

    private val oldCostTextView
        get() = oldCostLazy.value as CostTextView

    private val dividerLazy = ViewUtils.bindView(this, R.id.modifier_divider)

    val divider: View
        get() = dividerLazy.value

    var listener: Listener? = null

    /**
     * bind does not set this. The row's owner assigns it, and it is only handed on to the Listener
     * calls.
     */
    var notifyListener: (() -> Unit)? = null

    protected abstract fun initListeners()

    /**
     * The current price depends on the food's chosen parameter, but the old price does not.
     */
    private fun updatePrice(food: Food, modifier: Modifier) {
        val price = modifier.getCalculatedPrice(food.chosenParameter)
        val oldPrice = modifier.calculatedOldPrice

        // A zero or negative price shows the free label instead of a number.
        if (price <= 0.0) {
            costTextView.text = ResourceUtils.getString(R.string.general_free)
        } else {
            CostFormatter.setCost(costTextView, price)
        }

        // The old price shows only when it is strictly above the current one. For example, price
        // 80 with old price 100 shows both, while 100 with 100 hides the old price. It is
        // formatted even when hidden.
        ViewUtils.setVisible(oldCostTextView, oldPrice > price)
        CostFormatter.setCost(oldCostTextView, oldPrice)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initListeners()
        oldCostTextView.paintFlags = oldCostTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    abstract fun updateState()

    fun bind(food: Food, categoryModifiers: CategoryModifiers, modifier: Modifier, listener: Listener) {
        this.listener = listener
        this.categoryModifiers = categoryModifiers
        this.modifier = modifier

        nameTextView.text = modifier.name
        updatePrice(food, modifier)

        updateState()
    }

    /**
     * onAdd gets only the modifier, while onRemove also gets its category.
     */
    interface Listener {

        fun onAdd(modifier: Modifier, notifyListener: (() -> Unit)?)

        fun onRemove(categoryModifiers: CategoryModifiers, modifier: Modifier, notifyListener: (() -> Unit)?)
    }

}
