/*
 * Checkbox icon tinted with the theme's primary color while selected and with its icon color
 * otherwise; overriding setSelected keeps the tint in step with the selected state.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import app.core.extensions.getThemeColor
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.base.BaseImageView

class CheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseImageView(context, attrs, defStyleAttr) {

    /**
     * Both colors are resolved on first use, which is the updateColor call in init.
     */
    private val primaryColor: Int by lazy { context.getThemeColor(R.attr.colorPrimary) }
    private val greyColor: Int by lazy { context.getThemeColor(R.attr.colorIcon) }

    init {
        setImageResource(R.drawable.ic_checkbox)
        updateColor()
    }

    private fun updateColor() {
        when {
            this.isSelected -> setImageColor(primaryColor)
            !this.isSelected -> setImageColor(greyColor)
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateColor()
    }
}
