/*
 * A check row that turns one modifier on or off. A click animates the check, flips the selected
 * state of both the row and the check view, then reports the new state as onAdd or onRemove.
 * updateState, run from bind, sets both from the modifier's count.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.CheckView
import app.core.extensions.ViewUtils

class TypeOneAllModifierItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseModifierItemView(context, attrs, defStyleAttr) {

    private val selectedViewLazy = ViewUtils.bindView(this, R.id.checkbox_choose_modifier)

    private val selectedView
        get() = selectedViewLazy.value as CheckView

    override fun initListeners() {
        setOnClickListener {
            ViewUtils.animateClick(selectedView)
            // applySelected updates the row before notifySelected reads it, so it.isSelected (it
            // is the row itself) already holds the new state.
            applySelected(this, !isSelected)
            notifySelected(this, it.isSelected)
        }
    }

    override fun updateState() {
        // A count of zero leaves the check at 40% opacity.
        selectedView.alpha = if (modifier.count > 0) 1.0f else 0.4f
        applySelected(this, modifier.count != 0)
    }

    private fun applySelected(view: TypeOneAllModifierItemView, enable: Boolean) {
        view.setSelectedState(enable)
    }

    /**
     * Sets both the row and the check view, whereas TypeOneModifierItemView sets only the row.
     */
    private fun setSelectedState(enable: Boolean) {
        isSelected = enable
        selectedView.isSelected = enable
    }

    private fun notifySelected(view: TypeOneAllModifierItemView, isChecked: Boolean) {
        view.notifyChecked(isChecked)
    }

    /**
     * A true state calls onAdd and a false state calls onRemove, both passing notifyListener
     * through.
     */
    private fun notifyChecked(isChecked: Boolean) {
        if (!isChecked) {
            listener?.onRemove(categoryModifiers, modifier, notifyListener = notifyListener)
        } else {
            listener?.onAdd(modifier, notifyListener = notifyListener)
        }
    }
}
