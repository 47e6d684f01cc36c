package com.norneno.domain.logging

import android.util.Log

/** Writes the app's handled errors to the log. */
object ErrorLogger {
    private const val TAG = "NorneNo"

    fun log(message: String) {
        Log.e(TAG, message)
    }

    fun log(error: Throwable) {
        // Falls back to the class name when the error has no message. The stack trace is logged
        // too.
        Log.e(TAG, error.message ?: error.javaClass.simpleName, error)
    }
}
