/*
 * Button that, when created, tints its background with the theme's colorPrimary and sets its text
 * to colorButtonText, so each instance takes the current theme's colours.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.core.extensions.getThemeColor
import com.NorneNo.KazanKamin.R

/** The main action button: button-text colour on the primary colour. */
class PrimaryButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    init {
        // The tint changes the background's colour but keeps its shape and states.
        backgroundTintList = ColorStateList.valueOf(context.getThemeColor(R.attr.colorPrimary))
        setTextColor(context.getThemeColor(R.attr.colorButtonText))
    }
}
