/*
 * Shows error dialogs from text or a string resource, tests a collection for elements, and turns
 * resource ids into text.
 */
package app.core.extensions

import android.content.Context
import androidx.annotation.StringRes
import app.core.ui.dialog.bottom.DialogBuilder

fun Context.showError(message: String, builder: DialogBuilder.() -> Unit) = DialogUtils.showError(this, message, builder)

fun Context.showErrorRes(@StringRes message: Int, builder: DialogBuilder.() -> Unit) = DialogUtils.showErrorRes(this, message, builder)

/**
 * Null counts as empty, so this is false for null.
 */
fun Collection<*>?.isNotNullOrEmpty() = !isNullOrEmpty()

/** A string resource id to its text. */
fun Int.localize(): String = ResourceUtils.getString(this)
