/*
 * A counter row for a modifier that can be taken several times. Minus and plus clicks go through
 * the companion's decrease and increase to the Listener's onRemove and onAdd. The view never
 * changes a count itself. updateState, run from bind, sets which buttons work and the shown count
 * from the modifier and its category limits.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.domain.modifier.ModifierLimits
import com.norneno.presentation.base.view.CounterView
import app.core.extensions.ViewUtils

class ModifierItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseModifierItemView(context, attrs, defStyleAttr) {

    private val counterLazy = ViewUtils.bindView(this, R.id.modifier_item_add)

    private val counterView
        get() = counterLazy.value as CounterView

    override fun initListeners() {
        // This is set once from onFinishInflate. If the row's listener is null, clicks are dropped
        // silently.
        counterView.listener = object : CounterView.CounterListener {

            override fun onMinusClick() {
                decrease(this@ModifierItemView)
            }

            override fun onPlusClick() {
                increase(this@ModifierItemView)
            }
        }
    }

    override fun updateState() {
        val maxCount = ModifierLimits.getMaxCount(categoryModifiers)
        val selectedCount = ModifierLimits.getSelectedCount(categoryModifiers)

        // Plus is disabled once the category is full, even if this modifier's own count is 0. For
        // example, a max of 3 with 3 already selected disables it.
        if (selectedCount >= maxCount) {
            counterView.setPlusEnabled(false)
        } else {
            counterView.setPlusEnabled(true)
        }

        // Minus works only while this modifier has at least one.
        counterView.setMinusEnabled(modifier.count > 0)
        counterView.count = modifier.count
    }

    private fun notifyIncrease() {
        listener?.onAdd(modifier, notifyListener = notifyListener)
    }

    private fun notifyDecrease() {
        listener?.onRemove(categoryModifiers, modifier, notifyListener = notifyListener)
    }

    companion object {

        private fun increase(view: ModifierItemView) {
            view.notifyIncrease()
        }

        private fun decrease(view: ModifierItemView) {
            view.notifyDecrease()
        }

    }
}
