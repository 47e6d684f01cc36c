package com.norneno.presentation.utils

import android.text.InputFilter
import android.widget.EditText
import com.norneno.presentation.utils.phone.PhoneMaskWatcher

/** Input masks of form fields. */
object MaskHelper {
    val phoneMasker = PhoneMasker()

    /**
     * A mask with no '#' has no slot for a digit, so it also gets no watcher.
     */
    class PhoneMasker {
        /** Keeps editText in the shape of mask; null (no watcher) when there is no mask. */
        fun create(mask: String?, editText: EditText): PhoneMaskWatcher? =
            mask?.takeIf { it.contains('#') }?.let { PhoneMaskWatcher(it, editText) }
    }
}

/** Referral codes: letters and digits of a fixed length, in capitals. */
object StringUtils {
    /**
     * Referral codes are always 8 characters.
     */
    fun getReferralLength() = 8

    /** The code as the server takes it. */
    fun formatReferralCode(code: String): String? = code.uppercase()

    /** A code as the profile shows it. */
    fun formatCode(code: String?): String? = code?.uppercase()

    object StringFormatter {
        /** Makes editText take the referral code in capitals. */
        fun format(editText: EditText) {
            // += keeps the filters already set, such as a length limit. AllCaps turns typed
            // letters into capitals.
            editText.filters += InputFilter.AllCaps()
        }
    }
}

/** Phones as the server takes them. */
object PhoneFormatter {
    /** "+" and the digits of phone, or null when it has none. */
    fun format(phone: String): String? = phone.filter(Char::isDigit).takeIf { it.isNotEmpty() }?.let { "+$it" }
}
