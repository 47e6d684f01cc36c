/*
 * Shows one food category row whose colors and arrow follow the holder's selection state. The
 * selection flag lives in SelectableViewHolder: this class passes the group view to
 * setSelectableView in init, and it repaints when the base class calls onRefresh. Subclasses call
 * bind, which records whether the category is custom before repainting, so the name color matches
 * the bound item.
 */
package com.norneno.presentation.feature.menu.view.category

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.holder.SelectableViewHolder
import com.norneno.presentation.base.view.holder.diff.DiffPositionType
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowType
import app.core.extensions.ContextUtils

abstract class CategoryViewHolder(view: View) : SelectableViewHolder(view) {

    // Container
    protected val container = itemView.findViewById<ShadowRoundedView>(R.id.category_main_group)

    // Dividers
    protected val topDivider: View = itemView.findViewById(R.id.category_top_divider)

    protected val bottomDivider: View = itemView.findViewById(R.id.category_bot_divider)

    // Group
    private val group: View = itemView.findViewById(R.id.category_group)

    protected val nameView: TextView = itemView.findViewById(R.id.category_name)

    private val arrow: ArrowView = itemView.findViewById(R.id.category_arrow)

    // Resources
    protected val spacing: Int = ContextUtils.getDimen(view.context, R.dimen.spacing_big)

    private val buttonTextColor: Int = ContextUtils.getAttrColor(view.context, R.attr.colorButtonText)

    private val backgroundColor: Int = ContextUtils.getAttrColor(view.context, R.attr.colorBackground)

    /**
     * Stays false until the first bind, so an unbound row uses the theme's main text color.
     */
    private var isCustom = false

    /**
     * A selected row gets button text color on the name and arrow, an accent fill and a rotated
     * arrow. An unselected row gets mainTextColor and the background fill.
     */
    private fun refresh() {
        // Text
        nameView.setTextColor(if (isSelected) buttonTextColor else mainTextColor)
        // Arrow
        arrow.setColorFilter(PorterDuffColorFilter(if (isSelected) buttonTextColor else mainTextColor, PorterDuff.Mode.MULTIPLY))
        arrow.setRotationArrow(isSelected)
        // Container
        val color = if (isSelected) {
            ContextUtils.getAccentColor(itemView.context)
        } else {
            backgroundColor
        }
        container.setFillColor(color)
    }

    //  ACCESSORS

    private val mainTextColor
        get() = if (isCustom) {
            ContextUtils.getAccentColor(itemView.context)
        } else {
            ContextUtils.getAttrColor(itemView.context, R.attr.colorMainText)
        }

    /**
     * Overrides must call super so that isCustom is stored before refresh reads it.
     */
    @CallSuper
    open fun bind(categoryFood: CategoryFood, diffPositionType: DiffPositionType, selected: Boolean = false) {
        isCustom = categoryFood.isCustom
        refresh()
        // Sets the container's own selected state to match the holder's, after the colors are
        // applied.
        container.isSelected = isSelected
    }


    protected fun setShadowType(shadowType: ShadowType) {
        container.setShadowType(shadowType)
    }

    /**
     * This runs after the property initializers above, so group is already found here.
     */
    init {
        setSelectableView(group)
    }

    override fun onRefresh() {
        refresh()
    }

}
