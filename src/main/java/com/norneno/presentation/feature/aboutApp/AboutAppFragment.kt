/*
 * Shows the about-app screen and connects three actions on its AboutAppView to server requests:
 * reloading the documents list, emailing the user's data, and deleting the user's data. Each
 * request builds a DefaultResponseHandler attached to the current content view, registers error
 * and success callbacks, and passes both to norneNoController().executeRequest. A
 * NoInternetException shows a generic loading-error dialog. On the two user-data requests, a
 * SessionNotFountException triggers a new document load instead. contentView is set in
 * onViewCreated and cleared in onDestroyView, so the null-safe calls on it do nothing once the
 * view is gone.
 */
package com.norneno.presentation.feature.aboutApp

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.data.session.AuthState
import app.core.presentation.base.fragment.BaseFragment
import app.core.extensions.ResourceUtils
import com.NorneNo.KazanKamin.R
import com.norneno.data.ws.response.DocumentsResponse
import com.norneno.data.ws.response.SuccessResponse
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.base.handler.ResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.request.DeleteUserDataRequest
import com.norneno.domain.request.DownloadUserDataRequest
import com.norneno.domain.request.LoadDocumentsRequest
import com.norneno.presentation.base.navigation.ProfileScreens
import com.norneno.presentation.base.view.toolbar.FSToolbar

class AboutAppFragment : BaseFragment() {
    companion object {
        fun create(): AboutAppFragment {
            return AboutAppFragment()
        }
    }

    private var contentView: AboutAppView? = null

    override fun injectComponent(component: AppComponent) {
        component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the root of fragment_about_app to be an AboutAppView; any other root
        // type throws ClassCastException here.
        contentView = view as AboutAppView
        contentView?.setOnReloadListener { loadDocuments() }
        contentView?.setOnDeleteListener { deleteUserData() }
        contentView?.setOnDownloadListener { mail -> downloadUserData(mail) }
        setupToolbar(view.findViewById<FSToolbar>(R.id.about_app_toolbar))
        // Documents load on every view creation, so a recreated view fetches them again.
        loadDocuments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference keeps the fragment from holding a destroyed view between
        // onDestroyView and the next onViewCreated.
        contentView = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_app, container, false)
    }

    private fun loadDocuments() {
        val request = LoadDocumentsRequest()
        val handler: ResponseHandler<DocumentsResponse> = DefaultResponseHandler()
        handler.attachView(contentView)
        // Only NoInternetException is handled in this callback; other errors show no dialog here.
        handler.onError { throwable ->
            if (throwable is NoInternetException) {
                showDialog(ResourceUtils.getString(R.string.error_loading), onClose = {})
            }
        }
        handler.onSuccess {
            // The view receives the DocumentsResponse as is; the fragment does not change it
            // first.
            contentView?.showDocuments(it)
        }
        norneNoController().executeRequest(request, handler)
    }

    private fun downloadUserData(mail: String) {
        // Проверяем, что мейл корректный
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            // The request is never sent for an address the platform email pattern rejects, such as
            // "user@" with no domain.
            showDialog(ResourceUtils.getString(R.string.error_email), onClose = {})
            return
        }
        val request = DownloadUserDataRequest(mail)
        val handler: ResponseHandler<SuccessResponse> = DefaultResponseHandler()
        handler.attachView(contentView)
        handler.onError { throwable ->
            if (throwable is NoInternetException) {
                showDialog(ResourceUtils.getString(R.string.error_loading), onClose = {})
            }
            // A session error does not show a dialog; it re-runs loadDocuments.
            if (throwable is SessionNotFountException) {
                loadDocuments()
            }
        }
        // A response that arrives but has isSuccess false still reaches onSuccess, so the flag
        // picks the success or failure dialog.
        handler.onSuccess { response ->
            if (response.isSuccess) showDialog(
                ResourceUtils.getString(R.string.download_data_success), onClose = {}
            )
            else showDialog(
                ResourceUtils.getString(R.string.download_data_unsuccess),
                onClose = {}
            )
        }
        norneNoController().executeRequest(request, handler)
    }

    private fun deleteUserData() {
        val request = DeleteUserDataRequest()
        val handler: ResponseHandler<SuccessResponse> = DefaultResponseHandler()
        handler.attachView(contentView)
        handler.onError { throwable ->
            if (throwable is NoInternetException) {
                showDialog(ResourceUtils.getString(R.string.error_loading), onClose = {})
            }
            if (throwable is SessionNotFountException) {
                loadDocuments()
            }
        }
        handler.onSuccess { response ->
            if (response.isSuccess) {
                showDialog(
                    ResourceUtils.getString(R.string.delete_data_success),
                    onClose = {}
                )
                // This runs only for a successful deletion, after the success dialog is shown: the
                // stored auth state is cleared, the controller is marked deleted, and the router
                // moves to the profile screen.
                AuthState.clear()
                norneNoController().setIsDeleted(true)
                ResourceUtils.router.navigateTo(ProfileScreens.profileScreen())
            } else showDialog(
                ResourceUtils.getString(R.string.delete_data_unsuccess),
                onClose = {}
            )
        }
        norneNoController().executeRequest(request, handler)
    }
}
