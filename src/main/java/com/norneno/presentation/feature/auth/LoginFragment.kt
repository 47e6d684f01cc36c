package com.norneno.presentation.feature.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.extensions.ResourceUtils
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.ws.response.SuccessResponse
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.request.LoginRequest
import com.norneno.presentation.feature.auth.view.LoginViewImpl

/**
 * Sign in: phone, captcha text and referral code go to the server, which checks the captcha and calls
 * the phone with a code; then the code screen opens. A refusal shows the server's message and a new captcha.
 */
class LoginFragment : BaseFragment() {
    private var loginView: LoginViewImpl? = null

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.view_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's root must be a LoginViewImpl, or this cast throws.
        loginView = view as LoginViewImpl
        loginView?.setSubmitListener { login(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loginView = null
    }

    private fun login(authDto: AuthDto) {
        val handler = DefaultResponseHandler<SuccessResponse>()
        handler.attachView(loginView)
        handler.onError {
            showDialog(it.message.orEmpty()) {}
            // A new captcha follows every error, so the next attempt is checked against a fresh
            // one.
            loginView?.reloadCaptcha()
        }
        // The phone comes from the DTO just sent; a null one gives the code screen an empty phone
        // and screen key.
        handler.onSuccess { ResourceUtils.router.navigateTo(AuthFragment.screen(authDto.phone.orEmpty()), false) }
        norneNoController().executeRequest(LoginRequest(authDto), handler)
    }
}
