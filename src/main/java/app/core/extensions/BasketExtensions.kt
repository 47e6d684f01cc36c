package app.core.extensions

import android.content.Context
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import androidx.annotation.IdRes

// The helpers the basket's views call, under the names they call them by.
fun <T> View.lazyFindView(@IdRes id: Int): Lazy<T> = bindView(id)
/**
 * The view keeps its space in the layout, unlike hide(), which gives it up.
 */
fun View.invisible() = setInvisible()
fun View.getDimension(@DimenRes id: Int) = context.getDimension(id)
fun hideKeyboard(view: View) = view.hideKeyboard()
/**
 * Rounded to the nearest pixel: 3 dp at density 2.625 gives 8.
 */
fun dpToPx(context: Context, dp: Int) = context.dp(dp)
fun getThemeColor(context: Context, @AttrRes attr: Int) = context.getThemeColor(attr)
fun getBackgroundColor(context: Context) = context.getBackgroundColor()

/** Money below a hundredth counts as none. */
fun isZero(value: Double) = kotlin.math.abs(value) < 0.005
