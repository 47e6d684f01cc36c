/*
 * Declares the open widget types that layouts and subclasses use in place of the plain AppCompat
 * widgets. Each has a @JvmOverloads constructor, so it can be inflated from XML or built in code
 * with only a context. Only the image view adds behaviour: its tint uses SRC_IN, so every opaque
 * pixel takes the given colour and transparent pixels stay transparent.
 */
package com.norneno.presentation.base.view.base

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

// The app's base widgets: the AppCompat ones, so that layouts and code name one set of types.

open class BaseImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** Draws the image in one colour. */
    fun setImageColor(@ColorInt color: Int) = setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/**
 * Like the classes below, it passes no style attribute, so the parent widget's default style
 * applies.
 */
open class BaseTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)

open class BaseEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs)

open class BaseSwitchCompat @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs)

open class BaseToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Toolbar(context, attrs)
