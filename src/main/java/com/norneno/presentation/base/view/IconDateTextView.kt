/*
 * FrameLayout that inflates an icon container, a DateTextView for text or dates and a second
 * DateTextView used as a mask. Attributes read in init set the icon, its tint, spacing, side, text
 * appearance, ellipsize mode and line limit. Once inflation finishes, applyIconSide rewrites the
 * RelativeLayout rules to put the icon before or after the text. The public setters then change
 * text, date, color and icon at runtime.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import app.core.extensions.applyTextAppearance
import app.core.extensions.bindView
import app.core.extensions.getColorRes
import app.core.extensions.getDimension
import app.core.extensions.getString
import app.core.extensions.makeInvisible
import app.core.extensions.showView
import com.NorneNo.KazanKamin.R
import java.util.Date

/**
 * Displays text with an icon at start or end
 */
class IconDateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val iconContainer by bindView<View>(R.id.custom_icon_child_container)

    private val iconView by bindView<IconImageView>(R.id.custom_icon_date_icon)

    private val dateView by bindView<DateTextView>(R.id.custom_icon_date_text)

    /**
     * The mask gets the same text appearance as dateView, but its text is never set here.
     */
    private val maskView by bindView<DateTextView>(R.id.custom_icon_date_mask)

    /**
     * iconSpacing is in pixels; iconSide 0 puts the icon at start and any other value puts it at
     * end.
     */
    private var iconSpacing = 0
    private var iconSide = 0

    /**
     * Starts at 0, so with iconSide 0 applyIconSide returns at once and the layout file's
     * arrangement stays as it is.
     */
    private var lastLayoutSide = 0

    init {

        inflate(context, R.layout.custom_icon_date_text_view, this)

        // With no attributes there is no icon, the spacing is 0 and the icon side is start.
        if (attrs != null) {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.IconDateTextView, 0, 0)
            try {
                val iconRes = ta.getResourceId(R.styleable.IconDateTextView_custom_idtv_src, 0)
                val iconColorId = ta.getResourceId(R.styleable.IconDateTextView_custom_idtv_color, 0)
                val iconColor =
                    if (iconColorId == 0) Color.BLACK else context.getColorRes(iconColorId)

                iconView.setImageResource(iconRes)
                iconView.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)

                iconSpacing = ta.getDimensionPixelOffset(
                    R.styleable.IconDateTextView_custom_idtv_icon_spacing,
                    -1
                )
                // -1 marks an unset spacing, which then falls back to the theme's spacing_big_half
                // dimension.
                if (iconSpacing == -1) {
                    iconSpacing =
                        context.getDimension(R.dimen.spacing_big_half)
                }

                iconSide = ta.getInt(R.styleable.IconDateTextView_custom_idtv_icon_side, 0)

                // With no icon resource the view is hidden, so a later setIconResource has to show
                // it again.
                if (iconRes == 0) {
                    iconView.makeInvisible()
                }

                val appearance = ta.getResourceId(R.styleable.IconDateTextView_idtv_text_appearance, 0)

                val ellipsizeMode = ta.getInt(R.styleable.IconDateTextView_idtv_ellipsize, -1)

                // 1 maps to START, 2 to MIDDLE and any other value to END, for example 0 gives
                // END.
                val ellipsize = when (ellipsizeMode) {
                    1 -> TextUtils.TruncateAt.START
                    2 -> TextUtils.TruncateAt.MIDDLE
                    else -> TextUtils.TruncateAt.END
                }

                val maxLines = ta.getInt(R.styleable.IconDateTextView_idtv_maxLines, -1)

                dateView.applyTextAppearance(appearance)
                maskView.applyTextAppearance(appearance)

                // An unset mode (-1) leaves dateView's own ellipsize as it is.
                if (ellipsizeMode != -1) {
                    dateView.ellipsize = ellipsize
                }

                if (maxLines != -1) {
                    dateView.maxLines = maxLines
                }

            } finally {
                // Recycled in finally so the TypedArray is returned even when reading an attribute
                // throws.
                ta.recycle()
            }
        }
    }

    private fun applyIconSide() {
        // Skips the work when the layout already matches, for example a second call with iconSide
        // 1.
        if (lastLayoutSide == iconSide) {
            return
        }

        // For end, the icon sits after the text, the text is pinned to the parent start and the
        // spacing moves to the text's end margin.
        if (iconSide != 0) {
            // icon at end
            (iconContainer.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                addRule(RelativeLayout.END_OF, dateView.id)
                removeRule(RelativeLayout.ALIGN_PARENT_START)
            }
            (dateView.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                removeRule(RelativeLayout.END_OF)

                setMarginStart(0)
                marginEnd = iconSpacing
            }
        } else {
            // icon at start
            (iconContainer.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                removeRule(RelativeLayout.END_OF)
            }
            (dateView.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                addRule(RelativeLayout.END_OF, iconContainer.id)
                removeRule(RelativeLayout.ALIGN_PARENT_START)

                marginStart = iconSpacing
                setMarginEnd(0)
            }
        }

        lastLayoutSide = iconSide
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Views built in code never get onFinishInflate, so for them the layout file's icon
        // placement stays.
        applyIconSide()
    }

    fun setDate(date: Date?) {
        // A null date is ignored and the text shown before stays.
        date?.let {
            dateView.setDate(it)
        }
    }

    /**
     * Keeps the tint from the attributes, unlike setIconResource with clearColorFilter true.
     */
    fun setIcon(@DrawableRes iconRes: Int) = setIconResource(iconRes, false)

    fun setIconResource(@DrawableRes iconRes: Int, clearColorFilter: Boolean) {
        if (clearColorFilter) {
            iconView.clearColorFilter()
        }
        iconView.setImageResource(iconRes)
        iconView.showView()
    }

    fun setText(@StringRes textId: Int) {
        dateView.text = getString(textId)
    }

    /**
     * A null text is ignored and the text shown before stays.
     */
    fun setText(text: String?) {
        text?.let {
            dateView.text = it
        }
    }

    fun setTextColor(@ColorInt color: Int) {
        dateView.setTextColor(color)
    }

    /**
     * The mask gets the same style so both text views stay matched.
     */
    fun setTextStyle(@StyleRes textStyle: Int) {
        dateView.applyTextAppearance(textStyle)
        maskView.applyTextAppearance(textStyle)
    }
}
