/*
 * Arrow icon tinted with the theme's icon color that turns between 0 and 90 degrees to show an
 * expanded or collapsed state. setExpanded animates the turn and setRotationArrow sets it at once.
 */
package com.norneno.presentation.base.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.annotation.AttrRes
import app.core.extensions.getThemeColor
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.base.BaseImageView

class ArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : BaseImageView(context, attrs, defStyleAttr) {

    init {
        // MULTIPLY tints the drawable's pixels with colorIcon.
        colorFilter = PorterDuffColorFilter(
            context.getThemeColor(R.attr.colorIcon),
            PorterDuff.Mode.MULTIPLY
        )
    }

    /**
     * Each call starts from the fixed angle 0 or 90, not the current rotation, so expanding goes 0
     * to 90 and collapsing goes 90 to 0 over 300 ms.
     */
    private fun animateRotation(isExpanded: Boolean) {
        val startRotation = if (isExpanded) 0f else 90f
        val endRotation = if (isExpanded) 90f else 0f
        val animator = ValueAnimator.ofFloat(startRotation, endRotation)
        animator.addUpdateListener {
            rotation = it.animatedValue as Float
        }
        animator.duration = 300
        animator.start()
    }

    fun setExpanded(isExpanded: Boolean) = animateRotation(isExpanded)

    fun setRotationArrow(isExpanded: Boolean) {
        rotation = if (isExpanded) 90f else 0f
    }


}
