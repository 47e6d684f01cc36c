package com.norneno.presentation.utils.phone

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps editText's digits in the shape of mask while the user types ('#' takes a digit, other
 * characters are written as they stand), e.g. "+7 (###) ###-##-##".
 */
class PhoneMaskWatcher(private val mask: String, private val editText: EditText) : TextWatcher {
    /**
     * The mask up to its first '#'. For "+7 (###) ###-##-##" that is "+7 (".
     */
    private val prefix = mask.substringBefore('#')
    private val slots = mask.count { it == '#' }
    private var editing = false

    init {
        editText.addTextChangedListener(this)
    }

    /** The phone as '+' and digits, or "" while no digit is typed. */
    fun getValue(): String? = editText.text.filter { it.isDigit() || it == '+' }.toString()

    fun setText(text: String) = editText.setText(text)

    fun clear() = editText.setText("")

    override fun afterTextChanged(s: Editable) {
        // s.replace below fires this watcher again. The flag stops that inner call from formatting
        // twice.
        if (editing) return
        // Typed text already carries the prefix; other text (a stored phone) may carry its digits.
        val typed = s.startsWith(prefix)
        // Typed text keeps its first slots digits. Other text keeps its last ones, so "+7 912 345
        // 67 89" (11 digits, no "+7 (" prefix) drops its leading 7 and fits the 10 slots.
        val digits = s.substring(if (typed) prefix.length else 0).filter { it.isDigit() }
            .let { if (typed) it.take(slots) else it.takeLast(slots) }
        val formatted = StringBuilder()
        var next = 0
        for (c in mask) {
            // Formatting stops after the last digit, so no literals trail it. "912" gives "+7
            // (912", and no digits give "", which removes the prefix as well.
            if (next == digits.length) break
            formatted.append(if (c == '#') digits[next++] else c)
        }
        editing = true
        s.replace(0, s.length, formatted)
        editing = false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
