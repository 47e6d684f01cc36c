package app.core.extensions

import androidx.annotation.StringRes

// Resource strings reached without a view or context, as the sign-in screens call them.
fun resString(@StringRes id: Int): String = ResourceUtils.getString(id)

/**
 * Formatted in the device's default locale, so numbers follow its conventions.
 */
fun resFormattedString(@StringRes id: Int, vararg args: Any): String = String.format(resString(id), *args)
