package app.core.extensions

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.github.terrakok.cicerone.Router

// The helpers the main view and its drawer rows call, under the names they call them by.
fun View.gone() = hide()
fun View.visible() = show()
fun <T> View.viewById(@IdRes id: Int): Lazy<T> = bindView(id)
fun View.getDimensionByResourceId(@DimenRes id: Int) = context.getDimension(id)
fun View.getStringByResourceId(@StringRes id: Int): String = context.getString(id)
fun TextView.setTextAppearanceCompat(@StyleRes style: Int) = setTextStyle(style)
/**
 * Read from the theme again on every access.
 */
val Context.colorPrimary: Int get() = getPrimaryColor()

/**
 * True for whole values such as 3.0. NaN and infinities give false.
 */
fun Double.isInteger() = this % 1.0 == 0.0
fun Double.formatPrice() = PriceFormatter.format(this)
fun Int.toPriceText() = PriceFormatter.format(this)

/** A colour given as text (#RRGGBB), or the theme's fallbackAttr colour when it is missing or unreadable. */
fun parseColor(color: String?, context: Context, @AttrRes fallbackAttr: Int): Int =
    color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: context.getThemeColor(fallbackAttr)

/** The app's router, from any view. */
fun View.router(): Router = ResourceUtils.router
/**
 * The same application router from any view; it is not tied to the view.
 */
fun View.getRouter() = router()
