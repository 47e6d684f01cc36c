package app.core.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.NorneNo.KazanKamin.R
import com.github.terrakok.cicerone.Router
import com.norneno.domain.App
import kotlin.math.roundToInt

/** The colour a theme attribute gives; the other names below are this helper as other files call it. */
fun Context.getThemeColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A colour resource reference is loaded; otherwise the data is the colour itself, as with a
    // literal colour in the theme. An attribute the theme lacks leaves both at 0, so the colour is
    // 0.
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}
fun Context.themeColor(@AttrRes attr: Int) = getThemeColor(attr)
fun Context.getColorAttr(@AttrRes attr: Int) = getThemeColor(attr)
fun Context.getPrimaryColor() = getThemeColor(R.attr.colorPrimary)
fun Context.getBackgroundColor() = getThemeColor(R.attr.colorBackground)

fun Context.getColorRes(@ColorRes id: Int) = ContextCompat.getColor(this, id)
/** The flag is not used: the colour comes from the resources either way. */
fun Context.color(@ColorRes id: Int, @Suppress("UNUSED_PARAMETER") flag: Boolean) = getColorRes(id)

/** A dimension in whole pixels. */
fun Context.getDimension(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
fun Context.getDimenPixels(@DimenRes id: Int) = getDimension(id)
/**
 * Rounded to the nearest pixel: 16 dp at density 1.5 gives 24, and 1 dp at density 0.75 gives 1.
 */
fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()
/**
 * Uses the application's resources, so no view or activity context is needed.
 */
val Int.dimen: Int get() = App.instance().resources.getDimensionPixelSize(this)

fun View.getString(@StringRes id: Int): String = context.getString(id)
fun View.getResString(@StringRes id: Int) = getString(id)

/** Resources reached without a context at hand, through the application. */
object ResourceUtils {
    private val resources get() = App.instance().resources

    // Fetched from the app component on each use.
    val router: Router get() = App.instance().appComponent().router

    fun getString(@StringRes id: Int): String = resources.getString(id)

    fun getDimenPixels(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

    /**
     * Takes the id of a string named like plurals_x_few and picks plurals_x_one for a quantity of
     * 1 where that string exists; the string is formatted with args.
     */
    fun getQuantityString(@StringRes id: Int, quantity: Int, vararg args: Any): String {
        // For example, plurals_item_few becomes plurals_item_one. A name without _few just gains
        // _one.
        val name = resources.getResourceEntryName(id).removeSuffix("_few") + "_one"
        // Only a quantity of exactly 1 looks up the _one string. A missing one gives 0, which
        // falls back to the given id.
        val one = if (quantity == 1) resources.getIdentifier(name, "string", App.instance().packageName) else 0
        // args fill whichever string is picked, so both strings must take the same arguments.
        return resources.getString(if (one != 0) one else id, *args)
    }
    fun getPluralString(@StringRes id: Int, quantity: Int, vararg args: Any) = getQuantityString(id, quantity, *args)
}

/** Context helpers called as static functions. */
object ContextUtils {
    fun getThemeColor(context: Context, @AttrRes attr: Int) = context.getThemeColor(attr)
    fun getAttrColor(context: Context, @AttrRes attr: Int) = context.getThemeColor(attr)
    fun getAccentColor(context: Context) = context.getThemeColor(R.attr.colorAccent)
    fun dpToPx(context: Context, dp: Int) = context.dp(dp)
    fun getDimension(context: Context, @DimenRes id: Int) = context.getDimension(id)
    fun getDimen(context: Context, @DimenRes id: Int) = context.getDimension(id)
    fun getDimenPx(context: Context, @DimenRes id: Int) = context.getDimension(id)

    /** A mutated copy of the drawable, tinted with color. */
    fun getTintedDrawable(context: Context, id: Int, color: Int) =
        ContextCompat.getDrawable(context, id)?.mutate()?.apply { setTint(color) }

    /** Grid columns: one per 360 dp of screen width, at least one. */
    fun getSpanCount(context: Context) = maxOf(1, context.resources.configuration.screenWidthDp / 360)

    fun openAppSettings(context: Context) = context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
}
