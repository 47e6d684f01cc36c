package com.norneno.presentation.base.view.layoutManager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.core.extensions.ContextUtils

/** The grid of the menu. */
class FSGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)

/** A staggered grid with as many columns as the screen width takes. */
class FSStaggeredGridLayoutManager(private val context: Context, orientation: Int) :
    StaggeredGridLayoutManager(ContextUtils.getSpanCount(context), orientation) {

    fun updateSpanCount() {
        // Call after the screen width changes; setting spanCount lays the list out again.
        spanCount = ContextUtils.getSpanCount(context)
    }
}
