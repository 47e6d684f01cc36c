/*
 * A row whose click toggles the selection of one modifier and reports it. The new state goes to
 * the Listener as onAdd or onRemove. updateState, run from bind, resets the state from the
 * modifier's count and dims the control when the count is zero. Only the row's own isSelected
 * changes here; selectedView gets just its alpha and the click animation.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.CheckView
import app.core.extensions.ViewUtils

class TypeOneModifierItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseModifierItemView(context, attrs, defStyleAttr) {

    private val selectedViewLazy = ViewUtils.bindView(this, R.id.radiobutton_choose_modifier)

    private val selectedView
        get() = selectedViewLazy.value as CheckView

    override fun initListeners() {
        setOnClickListener {
            ViewUtils.animateClick(selectedView)
            // Because this toggles, a click on a selected row deselects it and sends onRemove.
            isSelected = !isSelected
            // it is this row, so its flag already holds the toggled value.
            notifySelected(this, it.isSelected)
        }
    }

    override fun updateState() {
        selectedView.alpha = if (modifier.count > 0) 1.0f else 0.4f
        applySelected(this, modifier.count != 0)
    }

    private fun applySelected(view: TypeOneModifierItemView, enable: Boolean) {
        view.setSelectedState(enable)
    }

    private fun setSelectedState(enable: Boolean) {
        isSelected = enable
    }

    private fun notifySelected(view: TypeOneModifierItemView, isChecked: Boolean) {
        view.notifyChecked(isChecked)
    }

    /**
     * A true state calls onAdd and a false state calls onRemove, following the state just set by
     * the click.
     */
    private fun notifyChecked(isChecked: Boolean) {
        if (!isChecked) {
            listener?.onRemove(categoryModifiers, modifier, notifyListener = notifyListener)
        } else {
            listener?.onAdd(modifier, notifyListener = notifyListener)
        }
    }
}
