package app.core.extensions

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.Interpolator
import androidx.annotation.DimenRes

// The helpers the order history's views call, under the names they call them by.
fun formatSum(value: Double) = PriceFormatter.format(value)
/**
 * Null or non-numeric text, such as "12a" or "", gives 0.
 */
fun toInt(value: String?) = value?.toIntOrNull() ?: 0
fun isEmpty(items: Collection<*>?) = items.isNullOrEmpty()
fun View.isVisible() = ViewUtils.isVisible(this)
fun getDimensionPixelSize(context: Context, @DimenRes id: Int) = context.getDimension(id)
fun Int.resString() = resString(this)

fun View.setHeight(height: Int) {
    // Assigning the params back makes the view lay out again at the new height.
    layoutParams = layoutParams.also { it.height = height }
}

/** Animates the height from one value to another. */
fun View.animateHeight(from: Int, to: Int, interpolator: Interpolator, duration: Long): ValueAnimator =
    ValueAnimator.ofInt(from, to).also { animator ->
        animator.interpolator = interpolator
        animator.duration = duration
        // Each frame sets the height, so the view must already have layout params.
        animator.addUpdateListener { setHeight(it.animatedValue as Int) }
        animator.start()
    }

/** Animates the height down to 0. */
fun View.animateCollapse(interpolator: Interpolator, duration: Long) = animateHeight(height, 0, interpolator, duration)
