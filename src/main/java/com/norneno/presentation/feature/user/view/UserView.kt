package com.norneno.presentation.feature.user.view

import com.norneno.data.dto.Client
import com.norneno.presentation.base.view.toolbar.FSToolbar

/** The profile screen (UserViewImpl): the client's details, editing of name and birthday, sign out. */
interface UserView {
    fun setOnRefreshListener(listener: () -> Unit)
    /**
     * Null is accepted.
     */
    fun setClient(client: Client?)
    /** Back to the values last saved, after a failed save. */
    fun resetInputs()
    /** The values shown become the saved ones, after a save succeeds. */
    fun commitEdits()
    fun setOnLogoutListener(listener: () -> Unit)
    /** Called with the name and the birthday (yyyy-MM-dd) when they changed. */
    fun setOnSaveListener(listener: (String?, String?) -> Unit)
    /**
     * The fragment wires this toolbar with setupToolbar.
     */
    fun getToolbar(): FSToolbar
    /**
     * UserFragment pairs showLoading and hideLoading around each request.
     */
    fun showLoading()
    fun hideLoading()
}
