package com.norneno.presentation.base.view.pinCode

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import app.core.extensions.onTextChanged

/** Field for the six-digit code sent to the user; the listener gets the code on every change. */
class PinEntryEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var listener: ((String) -> Unit)? = null

    val pinCode: String get() = text.toString()

    init {
        inputType = android.text.InputType.TYPE_CLASS_NUMBER
        // LengthFilter drops input past six characters, so the code is never longer than six.
        filters = arrayOf(InputFilter.LengthFilter(6))
        // Fires on every change, clearPin included, so the listener also gets partial and empty
        // codes.
        onTextChanged { listener?.invoke(it) }
    }

    fun setPinCodeListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    fun clearPin() = setText("")
}
