/*
 * Custom toolbar view that inflates a layout with a navigation icon, a title and an action
 * container, then colors them from theme attributes. In the layout editor it uses fixed fallbacks
 * instead. XML attributes give the initial title and whether the navigation icon shows. The
 * container's height follows screen orientation: onAttachedToWindow applies the current one, and
 * onConfigurationChanged reapplies only when the recorded orientation differs. addAction appends
 * padded, tinted image buttons to the container, and clearActions removes every child of that
 * container.
 */
package com.norneno.presentation.base.view.toolbar

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import app.core.extensions.changeVisibility
import app.core.extensions.color
import app.core.extensions.dimen
import app.core.extensions.dp
import app.core.extensions.getResString
import app.core.extensions.themeColor
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView

class FSToolbar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    var navigationClickListener: (() -> Unit)? = null
    /**
     * Wraps the view-taking listener so the no-argument click handler set in init can call it; the
     * wrapper looks up the navigation icon view each time it runs.
     */
    fun setNavigationClickListener(listener: (android.view.View) -> Unit) { navigationClickListener = { listener(findViewById(R.id.toolbarNavigationIcon)) } }
    var navigationIcon: Drawable? = null
        set(value) {
            // A non-null drawable shows the icon view and null hides it, after which the image is
            // set to the same value.
            field = value

            val iconImageView = findViewById<BaseImageView>(R.id.toolbarNavigationIcon)
            iconImageView.changeVisibility(field != null)
            iconImageView.setImageDrawable(field)
        }

    /**
     * In edit mode a fixed color resource replaces the theme attribute, as with the sizes below.
     */
    @ColorInt
    val iconColor = if (isInEditMode) {
        context.color(R.color.color_accent, false)
    } else {
        context.themeColor(R.attr.colorToolbarIcon)
    }

    /**
     * Edit mode uses 22dp and 8dp directly; otherwise both values come from dimension resources.
     */
    private val iconSize = if (isInEditMode) context.dp(22) else R.dimen.toolbar_icon_size.dimen
    private val iconPadding = if (isInEditMode) context.dp(8) else R.dimen.toolbar_icon_padding.dimen
    private var orientation = Configuration.ORIENTATION_UNDEFINED

    /**
     * Lazy, so each height is read only when applyOrientation first needs it.
     */
    private val landscapeHeight: Int by lazy { context.resources.getDimensionPixelSize(R.dimen.toolbar_height_landscape) }
    private val portraitHeight: Int by lazy { context.resources.getDimensionPixelSize(R.dimen.toolbar_height_portrait) }

    init {
        inflate(context, R.layout.custom_toolbar, this)

        findViewById<BaseImageView>(R.id.toolbarNavigationIcon)
                .setOnClickListener { navigationClickListener?.invoke() }
        findViewById<BaseImageView>(R.id.toolbarNavigationIcon)
            .setImageColor(iconColor)
        findViewById<LinearLayout>(R.id.toolbarContainer)
            .background = ColorDrawable(context.themeColor(R.attr.colorToolbar))
        findViewById<BaseTextView>(R.id.toolbarTitle)
            .setTextColor(context.themeColor(R.attr.colorToolbarText))

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.FSToolbar)
        try {
            val titleRes = attributes.getResourceId(R.styleable.FSToolbar_fsToolbarTitle, 0)
            // A resource id of 0 means the attribute was absent, so the title keeps whatever the
            // layout gives it.
            if (titleRes != 0) {
                val title = if (isInEditMode) { context.getString(titleRes) } else { getResString(titleRes) }
                setTitle(title)
            }
            // The flag sets the initial icon visibility. Any later assignment to navigationIcon
            // overrides it.
            val showNavigation = attributes.getBoolean(R.styleable.FSToolbar_fsToolbarShowNavigation, false)

            findViewById<BaseImageView>(R.id.toolbarNavigationIcon).changeVisibility(showNavigation)

        } finally {
            attributes.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyOrientation(context.resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let {
            // The field starts undefined, which matches neither orientation value checked below, so
            // the first change always applies.
            if (orientation == it.orientation) return
            applyOrientation(it.orientation)
        }
    }

    fun setTitle(@StringRes resId: Int) {
        findViewById<BaseTextView>(R.id.toolbarTitle).text = getResString(resId)
    }

    fun setTitle(title: String) {
        findViewById<BaseTextView>(R.id.toolbarTitle).text = title
    }

    private fun applyOrientation(orientation: Int) {
        val container = findViewById<LinearLayout>(R.id.toolbarContainer)
        // Any value other than landscape, including undefined, gets the portrait height.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            container.setMinimumHeight(landscapeHeight)
            container.layoutParams.height = landscapeHeight
        } else {
            container.setMinimumHeight(portraitHeight)
            container.layoutParams.height = portraitHeight
        }
        requestLayout()
        // Recording the applied value lets onConfigurationChanged skip repeats of the same
        // orientation.
        this.orientation = orientation
    }

    fun addAction(toolbarAction: ToolbarAction) {
        val button = BaseImageView(context)
        // Width is the icon plus padding on both sides, e.g. 22 + 8 * 2 = 38dp in edit mode, while
        // the height fills the toolbar.
        val w = iconSize + (iconPadding * 2)
        button.layoutParams = LayoutParams(w, LayoutParams.MATCH_PARENT)
        button.setPadding(iconPadding, 0, iconPadding, 0)
        button.setImageColor(iconColor)
        button.scaleType = ImageView.ScaleType.CENTER

        val container = findViewById<LinearLayout>(R.id.toolbarContainer)
        container.addView(button)

        // The action binds to the button only after it has been added to the container.
        toolbarAction.bindTo(button)
    }

    fun clearActions() {
        val container = findViewById<LinearLayout>(R.id.toolbarContainer)
        container.removeAllViews()
    }
}
