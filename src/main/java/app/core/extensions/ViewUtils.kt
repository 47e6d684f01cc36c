/*
 * Static forms of the view extensions, a hook for the keyboard's done key, the app bar's behaviour
 * lookup, and price text that drops decimals on whole values and keeps up to two otherwise.
 */
package app.core.extensions

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.annotation.IdRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/** The view helpers called as static functions. */
object ViewUtils {
    fun show(view: View) = view.show()
    fun hide(view: View) = view.hide()
    fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)
    fun isVisible(view: View) = view.visibility == View.VISIBLE
    fun bindView(view: View, @IdRes id: Int): Lazy<View> = view.bindView(id)
    fun <T> findLazy(view: View, @IdRes id: Int): Lazy<T> = view.bindView(id)
    fun animateClick(view: View) = view.animateClick()
    fun hideKeyboard(view: View) = view.hideKeyboard()

    /** The keyboard's "done" runs action, after hiding the keyboard when asked. */
    fun setOnDoneAction(editText: EditText, hideKeyboard: Boolean = false, action: () -> Unit) {
        editText.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (hideKeyboard) view.hideKeyboard()
                action()
            }
            // Returning true only for done marks that action as handled, so other actions go on to
            // the default handling.
            actionId == EditorInfo.IME_ACTION_DONE
        }
    }

    fun getBehavior(appBar: AppBarLayout) =
        (appBar.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior
}

/** Prices as text: whole values without decimals, others with two. */
object PriceFormatter {
    fun format(value: Int) = value.toString()

    /**
     * A whole value goes through the Int overload: 3.0 gives "3", and 3.456 gives "3.46" with a
     * point.
     */
    fun format(value: Double) = if (value % 1.0 == 0.0) format(value.toInt()) else formatRounded(value, 2, true)

    /** The value with fraction decimals; trimZeros drops trailing zeros. */
    fun formatRounded(value: Double, fraction: Int, trimZeros: Boolean): String {
        val text = String.format(java.util.Locale.US, "%.${fraction}f", value)
        // Zeros are trimmed only when a point exists, so "100" keeps its zeros, "2.50" becomes
        // "2.5" and "2.00" becomes "2".
        return if (trimZeros && text.contains('.')) text.trimEnd('0').trimEnd('.') else text
    }

    /**
     * Whole values come back as Int, and others are rounded to cents: 1.236 gives 124 / 100.0 =
     * 1.24.
     */
    fun roundPrice(value: Double): Number = if (value % 1.0 == 0.0) value.toInt() else Math.round(value * 100) / 100.0
}
