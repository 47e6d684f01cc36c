package app.core.extensions

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.NorneNo.KazanKamin.R

private fun watcher(onChanged: (String) -> Unit) = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    // Only the final text is reported. A null Editable arrives as the text "null".
    override fun afterTextChanged(s: Editable?) = onChanged(s.toString())
}

fun TextView.onTextChanged(action: (String) -> Unit) = addTextChangedListener(watcher(action))

/** Adds a watcher that removeTextWatcher can take away again; replace drops the one added before. */
fun EditText.addTextWatcher(replace: Boolean, onChanged: (String) -> Unit) {
    // Only the watcher kept under the tag is removed; watchers added by onTextChanged stay.
    if (replace) removeTextWatcher()
    val watcher = watcher(onChanged)
    // The tag keeps only the latest watcher, so without replace an earlier one can no longer be
    // removed here.
    setTag(R.id.tag_text_watcher, watcher)
    addTextChangedListener(watcher)
}

fun EditText.removeTextWatcher() {
    (getTag(R.id.tag_text_watcher) as? TextWatcher)?.let { removeTextChangedListener(it) }
    setTag(R.id.tag_text_watcher, null)
}

/** Calls onChanged with the current text at once and then on every change. */
fun EditText.addTextVisibilityWatcher(onChanged: (String) -> Unit) {
    onChanged(text.toString())
    addTextChangedListener(watcher(onChanged))
}

fun EditText.setMaxLength(max: Int) {
    // Drops any earlier length limits and keeps the other filters, so repeated calls do not stack
    // limits.
    filters = filters.filterNot { it is InputFilter.LengthFilter }.toTypedArray() + InputFilter.LengthFilter(max)
}

/** Sets the text only when it differs, with the cursor at its end. */
fun EditText.updateText(text: String) {
    // Skipping equal text avoids firing the watchers and moving the cursor.
    if (this.text.toString() == text) return
    setText(text)
    setSelection(this.text.length)
}

fun TextView.setTextStyle(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

/** 0 leaves the text appearance as it is. */
fun TextView.applyTextAppearance(@StyleRes style: Int) {
    if (style != 0) setTextStyle(style)
}
