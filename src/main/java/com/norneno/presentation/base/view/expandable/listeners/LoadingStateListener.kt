package com.norneno.presentation.base.view.expandable.listeners

/** Told when a loading indicator shows and hides. */
interface LoadingStateListener {
    fun onShow()
    fun onHide()
}
