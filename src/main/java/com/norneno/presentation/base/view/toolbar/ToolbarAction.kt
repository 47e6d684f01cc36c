/*
 * Holds one toolbar button's icon, visibility and tap handler. Before bindTo, setting them only
 * stores values. After it, each change is pushed to the button through refresh.
 */
package com.norneno.presentation.base.view.toolbar

import android.view.View
import com.norneno.presentation.base.view.base.BaseImageView

/** An icon button of an FSToolbar; changes made after it is added reach the button. */
class ToolbarAction {
    private var button: BaseImageView? = null

    var icon = 0
        set(value) {
            field = value
            refresh()
        }

    var isVisible = true
        set(value) {
            field = value
            refresh()
        }

    var onClick: (() -> Unit)? = null

    fun bindTo(button: BaseImageView) {
        this.button = button
        // onClick is read at tap time, so it can be set or replaced after binding.
        button.setOnClickListener { onClick?.invoke() }
        // Applies values set before the button was bound.
        refresh()
    }

    private fun refresh() {
        button?.setImageResource(icon)
        button?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
