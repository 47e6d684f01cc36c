/*
 * Forwards to helpers defined elsewhere in the package (resource strings, visibility, lazy view
 * lookup, price text, colours, dialogs) and puts text on the system clipboard.
 */
package app.core.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import app.core.ui.dialog.bottom.DialogBuilder

// The profile, bonus and address screens' names for helpers that exist under other names.
fun stringOf(@StringRes id: Int) = resString(id)
fun View.makeGone() = hide()
fun View.makeVisible() = show()
fun <T> View.lazyView(@IdRes id: Int): Lazy<T> = bindView(id)
/**
 * Whole values lose their decimals and others keep two, with trailing zeros trimmed: 12.0 gives
 * "12" and 12.5 gives "12.5".
 */
fun formatPrice(value: Double) = value.formatPrice()
fun Double.formatNumber() = PriceFormatter.format(this)
fun Context.getColorCompat(@ColorRes id: Int) = getColorRes(id)
fun Context.createViewDialog(message: String, view: View?, builder: DialogBuilder.() -> Unit) = createDialog(message, view, builder)
/**
 * The alert carries the resource's text and the builder's buttons, and each button closes it after
 * its action.
 */
fun Context.showErrorDialog(@StringRes message: Int, builder: DialogBuilder.() -> Unit) = DialogUtils.showErrorRes(this, message, builder)

/** Puts text on the clipboard under label. */
fun Context.copyToClipboard(label: String, text: String?) =
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, text))
