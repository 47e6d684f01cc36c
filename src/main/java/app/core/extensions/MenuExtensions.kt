package app.core.extensions

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

// The helpers the menu's views call, under the names they call them by.
fun <T> View.lazyFind(@IdRes id: Int): Lazy<T> = bindView(id)
fun View.getDimen(@DimenRes id: Int) = context.getDimension(id)
fun Context.getAttrColor(@AttrRes attr: Int) = getThemeColor(attr)
fun Context.dpToPx(value: Int) = dp(value)

/** 1 on a tablet (smallest width from 600 dp), else 0. */
fun Context.getDeviceType(): Int = if (resources.configuration.smallestScreenWidthDp >= 600) 1 else 0

/** A rounded background in color, raised by elevation pixels. */
fun View.setShadow(radius: Int, elevation: Int, color: Int) {
    // This replaces any existing background, and the elevation shadow follows its rounded shape.
    background = GradientDrawable().apply {
        cornerRadius = radius.toFloat()
        setColor(color)
    }
    // Elevation is in pixels, not dp.
    this.elevation = elevation.toFloat()
}

object AdapterUtils {
    fun isEmpty(adapter: RecyclerView.Adapter<*>) = adapter.itemCount == 0
}

object CollectionUtils {
    fun isNotEmpty(list: List<*>) = list.isNotEmpty()
    /**
     * Unlike isNotEmpty above, this accepts null and treats it as empty.
     */
    fun isEmpty(list: Collection<*>?) = list.isNullOrEmpty()
}

object ValueUtils {
    /**
     * Null becomes "".
     */
    fun nonNull(value: String?) = value.orEmpty()
}
