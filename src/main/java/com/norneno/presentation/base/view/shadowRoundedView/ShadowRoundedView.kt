/*
 * Builds a card as a FrameLayout whose background is one GradientDrawable, filled with the theme's
 * background colour and raised by the card elevation. setShadowType chooses which corners keep the
 * main radius, so cards stacked as TOP, MIDDLE… and BOTTOM read as one block.
 */
package com.norneno.presentation.base.view.shadowRoundedView

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import app.core.extensions.getBackgroundColor
import app.core.extensions.getDimension
import com.NorneNo.KazanKamin.R

/** Which corners of a card in a run of cards are rounded. */
enum class ShadowType { SINGLE, TOP, MIDDLE, BOTTOM }

/** A card: content on a filled background with rounded corners, raised by a shadow. */
open class ShadowRoundedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val radius = context.getDimension(R.dimen.main_radius).toFloat()
    /**
     * Kept as a field so that setFillColor and setShadowType change the drawn background in place.
     */
    private val fill = GradientDrawable()

    init {
        fill.setColor(context.getBackgroundColor())
        background = fill
        elevation = context.getDimension(R.dimen.card_elevation).toFloat()
        // SINGLE rounds all four corners until a caller picks another type.
        setShadowType(ShadowType.SINGLE)
    }

    fun setFillColor(@ColorInt color: Int) = fill.setColor(color)

    fun setShadowType(type: ShadowType) {
        val top = if (type == ShadowType.SINGLE || type == ShadowType.TOP) radius else 0f
        val bottom = if (type == ShadowType.SINGLE || type == ShadowType.BOTTOM) radius else 0f
        // cornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left. TOP
        // gives the radius to the first four values and 0 to the rest, and MIDDLE gives eight
        // zeros.
        fill.cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
    }

    /**
     * Padding insets only the children. The background still fills the whole view.
     */
    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) = setPadding(left, top, right, bottom)
}
