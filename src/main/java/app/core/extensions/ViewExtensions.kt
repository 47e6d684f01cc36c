package app.core.extensions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import com.norneno.presentation.base.view.ProgressView2

// Visibility: show = VISIBLE, hide = GONE, setInvisible = INVISIBLE; the other names are the same
// helpers under the names other files call them by.
fun View.show() { visibility = View.VISIBLE }
fun View.hide() { visibility = View.GONE }
fun View.setInvisible() { visibility = View.INVISIBLE }
/**
 * Hidden means GONE, so a hidden view gives up its space.
 */
fun View.setVisible(visible: Boolean) = if (visible) show() else hide()
fun View.changeVisibility(visible: Boolean) = setVisible(visible)
fun View.showView() = show()
fun View.hideView() = hide()
fun View.makeInvisible() = setInvisible()

/** A progress view bound by id is a View as well. */
fun ProgressView2.show() = (this as View).show()
fun ProgressView2.hide() = (this as View).hide()

/** Looks the child view up on first use; T is not bound to View, so an interface such as ProgressView2 fits. */
@Suppress("UNCHECKED_CAST")
fun <T> View.bindView(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(id) as T }
fun <T> View.findView(@IdRes id: Int): Lazy<T> = bindView(id)

/**
 * A snapshot of the children at the time of the call; later changes do not show in it.
 */
val ViewGroup.children: List<View> get() = (0 until childCount).map { getChildAt(it) }

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/** Changes only the margins given. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // Does nothing when the view has no margin layout params.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    // Assigning the params back requests a new layout with the changed margins.
    layoutParams = params
}

/** A short press-in-and-back scale. */
fun View.animateClick() {
    // 80 ms down to 90% scale, then 80 ms back to full size.
    animate().scaleX(0.9f).scaleY(0.9f).setDuration(80)
        .withEndAction { animate().scaleX(1f).scaleY(1f).setDuration(80) }
}
fun View.playCheckAnimation() = animateClick()

fun View.toggleSelection() { isSelected = !isSelected }

fun View.setFocusChangeListener(listener: View.OnFocusChangeListener?) { onFocusChangeListener = listener }

fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}
