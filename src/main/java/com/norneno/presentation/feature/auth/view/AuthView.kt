package com.norneno.presentation.feature.auth.view

import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.presentation.base.view.ProgressView2

/** The code and sign-up screen as its fragment drives it. */
interface AuthView : ProgressView2 {
    fun setAuthType(authType: AuthType)
    fun setAuthDto(authDto: AuthDto)
    fun getAuthType(): AuthType
    fun setAuthDtoListener(authDtoListener: (AuthDto) -> Unit)
    fun setState(state: AuthState)
    fun showFieldErrors(fieldError: FieldError?)
    /**
     * The fragment starts it only when first created and resets it when the sign-up fields appear.
     */
    fun startSendCodeTimer()
    fun resetSendCodeTimer()
}

/** What the code screen shows: the sign-up fields, the code field, or nothing more (signed in). */
enum class AuthState { SIGN_UP, PIN, SUCCESS }
