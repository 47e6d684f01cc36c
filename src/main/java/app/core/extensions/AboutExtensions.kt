package app.core.extensions

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import app.core.ui.dialog.bottom.DialogBuilder
import com.NorneNo.KazanKamin.R

// The contacts screen's helpers; most are the ones beside under the names its files call.
fun View.stringFromRes(@StringRes id: Int) = getString(id)
fun View.stringResource(@StringRes id: Int) = getString(id)
fun Context.resolveColor(@AttrRes attr: Int) = getThemeColor(attr)
/**
 * The theme's colorAccent, resolved the way getThemeColor resolves it.
 */
fun Context.accentColor() = getThemeColor(R.attr.colorAccent)
fun ViewGroup.childViews() = children
/**
 * Only VISIBLE counts. INVISIBLE and GONE both count as hidden, and parents are not checked.
 */
fun View.isDisplayed() = ViewUtils.isVisible(this)
fun Context.showDialog(@StringRes message: Int, builder: DialogBuilder.() -> Unit) = DialogUtils.showDialog(this, message, builder)
/**
 * True for null as well as for an empty collection.
 */
fun <T> Collection<T>?.isEmptyOrNull() = isNullOrEmpty()

/** "#RRGGBB" of a colour, its alpha left out. */
fun Int.toHexColor() = String.format("#%06X", this and 0xFFFFFF)

/** Measures and lays the view out again (after the orientation changed). */
fun View.refreshLayout() = requestLayout()

fun Context.openLocationSettings() = startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
