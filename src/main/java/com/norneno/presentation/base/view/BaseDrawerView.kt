package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout

/** A drawer host: the first child is the content, the second the drawer that slides in from the start. */
open class BaseDrawerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : DrawerLayout(context, attrs, defStyleAttr) {

    /** A blocked drawer stays closed and does not open by swiping. */
    fun setBlockDrawer(block: Boolean) = setDrawerLockMode(if (block) LOCK_MODE_LOCKED_CLOSED else LOCK_MODE_UNLOCKED)

    /**
     * These helpers only handle the drawer on the start side.
     */
    fun closeDrawer() = closeDrawer(Gravity.START)

    fun isDrawerOpened() = isDrawerOpen(Gravity.START)

    /**
     * Child 1 must exist, so call this after the layout has its children; otherwise it throws.
     */
    fun setDrawerWidth(width: Int) {
        getChildAt(1).layoutParams.width = width
    }
}
