/*
 * Draws one left-drawer row from a MenuItem: the title in bold or regular style, the icon, an
 * optional colour from the config, and a price badge that only basket rows show. bind sets both
 * outcomes of the style and badge choices, so a later bind with another item replaces what an
 * earlier one set there. The badge background is built once in onFinishInflate from the theme's
 * primary colour, and bind only changes its text and visibility.
 */
package com.norneno.presentation.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.data.config.AppConfig
import app.core.extensions.colorPrimary
import app.core.extensions.formatPrice
import app.core.extensions.gone
import app.core.extensions.isInteger
import app.core.extensions.parseColor
import app.core.extensions.setTextAppearanceCompat
import app.core.extensions.setVisible
import app.core.extensions.toPriceText
import app.core.extensions.viewById
import app.core.extensions.visible
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.utils.DrawableFactory

class LeftMenuItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView by viewById(R.id.left_menu_item_title)
    private val iconView: BaseImageView by viewById(R.id.left_menu_item_icon)
    private val countView: TextView by viewById(R.id.left_menu_item_count)

    fun bind(item: MenuItem) {
        titleView.text = item.title
        titleView.visible()

        // The two branches cover both values of bold, so every bind sets a text appearance.
        when {
            item.bold -> titleView.setTextAppearanceCompat(R.style.LeftMenuTextBold)
            !item.bold -> titleView.setTextAppearanceCompat(R.style.LeftMenuText)
        }

        // Applied after the text appearance so that a colour coming from the style cannot replace
        // it; parseColor gets R.attr.colorMainText with the configured string, and the same result
        // tints the icon.
        AppConfig.getMainTextColor()?.let { textColor ->
            val mainTextColor = parseColor(textColor, context, R.attr.colorMainText)
            titleView.setTextColor(mainTextColor)
            iconView.setImageColor(mainTextColor)
        }

        iconView.setImageResource(item.iconResId)
        iconView.visible()

        if (item is LeftMenuBasketItem) {
            updateBasketCount(item)
        } else {
            countView.gone()
        }
    }

    /**
     * A cost of 0 or less hides the badge but its text is still set.
     */
    private fun updateBasketCount(data: LeftMenuBasketItem) {
        val cost = data.cost
        countView.setVisible(cost > 0)
        // -1 marks a non-integral cost, for example 250.0 gives 250 and goes through toPriceText,
        // while 249.5 gives -1 and goes through formatPrice; an exact cost of -1.0 lands in the
        // formatPrice path, but such a cost hides the badge anyway.
        val intPrice =if(cost.isInteger()) cost.toInt() else -1
        val formattedPrice = if(intPrice == -1) cost.formatPrice() else intPrice.toPriceText()
        countView.setText(formattedPrice)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Done here rather than in bind so the badge drawable is created once per view, after the
        // child views exist.
        countView.background = DrawableFactory.createBadgeBackground(context, context.colorPrimary)
    }
}
