package com.norneno.presentation.feature.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.common.events.LoginEvents
import app.core.extensions.ResourceUtils
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.ws.response.AuthResponse
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.request.AuthRequest
import com.norneno.presentation.feature.auth.view.AuthState
import com.norneno.presentation.feature.auth.view.AuthType
import com.norneno.presentation.feature.auth.view.AuthView
import com.norneno.presentation.feature.auth.view.AuthViewImpl

/**
 * The code screen after the server's call: a request without code asks for a new one by the chosen
 * channel; the code signs in, or for a new phone opens the sign-up fields (then a new code registers).
 * Signed in, it leaves both sign-in screens and tells the main screen (LoginEvents).
 */
class AuthFragment : BaseFragment() {
    companion object {
        /** The code screen for the phone the server has just called. */
        fun screen(phone: String) = FragmentScreen("auth:$phone") { AuthFragment().apply { arguments = Bundle().apply { putString("phone", phone) } } }
    }

    /**
     * Null once the view is gone; a response arriving after that only reaches the handler's
     * dialog.
     */
    private var authView: AuthView? = null

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.view_auth, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's root must be an AuthViewImpl, or this cast throws.
        val authView = view as AuthViewImpl
        this.authView = authView
        authView.setAuthDto(AuthDto().apply { phone = requireArguments().getString("phone") })
        // CALL, because LoginFragment's request has just made the server call the phone.
        authView.setAuthType(AuthType.CALL)
        authView.setAuthDtoListener { send(it) }
        authView.setState(AuthState.PIN)
        // Started only on first creation, so recreating the view (for example on rotation) keeps
        // the timer from restarting.
        if (savedInstanceState == null) authView.startSendCodeTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        authView = null
    }

    private fun send(authDto: AuthDto) {
        // Read before the request: a DTO with no code asks for a new code rather than signing in.
        val withCode = authDto.code != null
        val handler = DefaultResponseHandler<AuthResponse>()
        handler.attachView(authView)
        handler.onError { showDialog(it.message.orEmpty()) {} }
        handler.onSuccess { response ->
            when {
                // A new code was asked for, so the code field stays.
                !withCode -> authView?.setState(AuthState.PIN)
                // A field error on a sent code means the phone has no account yet, so the sign-up
                // fields open.
                response.fieldError != null -> authView?.run {
                    setState(AuthState.SIGN_UP)
                    showFieldErrors(response.fieldError)
                    // the sign-up form asks for a new code at once
                    resetSendCodeTimer()
                }
                else -> {
                    // Two exits: one leaves this code screen, the other the login screen beneath
                    // it.
                    ResourceUtils.router.exit()
                    ResourceUtils.router.exit()
                    LoginEvents.onLoginSelected()
                }
            }
        }
        norneNoController().executeRequest(AuthRequest(authDto), handler)
    }
}
