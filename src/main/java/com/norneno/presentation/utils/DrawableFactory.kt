/*
 * Makes GradientDrawable fills: plain rounded rectangles, a pressed and normal pair of them, and
 * an oval badge. Each call returns a new drawable, so changing one never changes another.
 */
package com.norneno.presentation.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import app.core.extensions.getBackgroundColor
import app.core.extensions.getDimension
import com.NorneNo.KazanKamin.R

/** Backgrounds built in code. */
object DrawableFactory {
    fun createBackground(@ColorInt color: Int, cornerRadius: Float): Drawable = GradientDrawable().apply {
        setColor(color)
        this.cornerRadius = cornerRadius
    }

    /** The screen background colour with the app's corner radius. */
    fun createBackground(context: Context) =
        createBackground(context.getBackgroundColor(), context.getDimension(R.dimen.main_radius).toFloat())

    /** color, or pressedColor while pressed. */
    fun roundedBackground(@ColorInt color: Int, @ColorInt pressedColor: Int, radius: Int): Drawable = StateListDrawable().apply {
        // The pressed state must come first: a StateListDrawable takes the first matching entry,
        // and the empty state set matches every state, so if it were added first the pressed
        // colour would never show.
        addState(intArrayOf(android.R.attr.state_pressed), createBackground(pressedColor, radius.toFloat()))
        addState(intArrayOf(), createBackground(color, radius.toFloat()))
    }

    fun createBadgeBackground(context: Context, @ColorInt color: Int): Drawable = GradientDrawable().apply {
        // The oval has no corner radius and fills the bounds; it is a circle only when the bounds
        // are square.
        shape = GradientDrawable.OVAL
        setColor(color)
    }
}
