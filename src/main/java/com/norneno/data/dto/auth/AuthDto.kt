package com.norneno.data.dto.auth

import com.norneno.data.dto.Gender
import com.norneno.presentation.feature.auth.view.AuthType

/** What a sign-in sends: phone and captcha first, then the code by its channel, then sign-up data. */
class AuthDto {
    var phone: String? = null
    var captcha: String? = null
    var referralCode: String? = null
    /**
     * The channel the code is sent by. The code field is filled at the next step.
     */
    var type: AuthType? = null
    var code: String? = null
    var name: String? = null
    /** ISO date, yyyy-MM-dd. */
    var birthday: String? = null
    var gender: Gender? = null
}
