/*
 * Inflates fragment_user, whose root must be a UserView, wires its refresh, logout and save
 * callbacks and loads the client right away. Each load or save shows the view's loader, sends one
 * request through the controller and hides the loader on both success and error. A failed save
 * also puts the inputs back. The view reference is dropped in onDestroyView, so a response that
 * arrives after that changes nothing.
 */
package com.norneno.presentation.feature.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.common.events.LogoutEvents
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.Client
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.request.ClientRequest
import com.norneno.domain.request.UpdateClientRequest
import com.norneno.presentation.feature.user.view.UserView

/**
 * The profile (UserViewImpl): loads the client from the server, pulling down reloads it; a changed name or
 * birthday is saved; sign out goes through LogoutEvents.
 */
class UserFragment : BaseFragment() {
    private var userView: UserView? = null

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails if the layout's root does not implement UserView.
        userView = (view as UserView).also {
            setupToolbar(it.getToolbar())
            it.setOnRefreshListener { loadClient() }
            it.setOnLogoutListener { LogoutEvents.onLogoutSelected() }
            it.setOnSaveListener { name, birthday -> save(name, birthday) }
        }
        // Runs on each view creation, so coming back to the screen reloads the client.
        loadClient()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        userView = null
    }

    private fun loadClient() {
        val handler = DefaultResponseHandler<Client>()
        handler.onSuccess {
            userView?.hideLoading()
            userView?.setClient(it)
        }
        handler.onError {
            userView?.hideLoading()
            // An error without a message shows an empty dialog text; closing the dialog does
            // nothing else.
            showDialog(it.message.orEmpty()) {}
        }
        userView?.showLoading()
        norneNoController().executeRequest(ClientRequest(), handler)
    }

    private fun save(name: String?, birthday: String?) {
        val handler = DefaultResponseHandler<Client>()
        handler.onSuccess {
            userView?.hideLoading()
            userView?.commitEdits()
        }
        handler.onError {
            userView?.hideLoading()
            userView?.resetInputs()
            showDialog(it.message.orEmpty()) {}
        }
        userView?.showLoading()
        // Only the name and birthday are set on the Client sent; its other fields take their
        // defaults.
        norneNoController().executeRequest(UpdateClientRequest(Client(name = name, dateOfBirth = birthday)), handler)
    }
}
