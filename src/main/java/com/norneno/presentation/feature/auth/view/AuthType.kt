package com.norneno.presentation.feature.auth.view

/** The channel a sign-in code comes by. */
enum class AuthType { CALL, SMS, NEXT_SMS }
