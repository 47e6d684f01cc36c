/*
 * Frame holding one centred ProgressBar. Showing and hiding it changes the whole frame's
 * visibility, and ProgressView2's showProgress and hideProgress go to the same calls.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A spinning progress indicator, shown while loading. */
class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ProgressView2 {

    init {
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun showLoading() {
        visibility = VISIBLE
    }

    fun hideLoading() {
        // GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
        visibility = GONE
    }

    override fun showProgress() = showLoading()

    override fun hideProgress() = hideLoading()
}
