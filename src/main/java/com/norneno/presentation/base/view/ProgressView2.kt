package com.norneno.presentation.base.view

/** A view that shows and hides a progress indicator while a request runs. */
interface ProgressView2 {
    /**
     * AboutAppView's version adds nothing while its pull-to-refresh spinner already shows.
     */
    fun showProgress()
    fun hideProgress()
}
