/*
 * Plus and minus counter that inflates one layout holding both a horizontal and a vertical group
 * and shows only the group that matches the LinearLayout orientation. Clicks only report to the
 * listener; the owner decides the new value and writes it back through count, which updates the
 * shown number. Enable setters dim and block the buttons, and in the horizontal layout a basket
 * button can take the place of the counter.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.cardview.widget.CardView
import app.core.extensions.animateClick
import app.core.extensions.getBackgroundColor
import app.core.extensions.getDimension
import app.core.extensions.getThemeColor
import app.core.extensions.hideView
import app.core.extensions.makeInvisible
import app.core.extensions.setVisible
import app.core.extensions.showView
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.utils.DrawableFactory

class CounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    interface CounterListener {
        fun onMinusClick()
        fun onPlusClick()
    }

    /**
     * The view never changes count itself; the owner must set count in these callbacks.
     */
    var listener: CounterListener? = null

    val plusViewContainer: View
    val minusViewContainer: View

    val countView: TextView
    private var basketVisible = false

    var count = 0
        set(value) {
            field = value
            countView.text = value.toString()
        }

    var enableAnimations = true

    init {
        inflate(context, R.layout.custom_counter_layout, this)
        // The orientation here is the one LinearLayout read from attrs, HORIZONTAL unless set
        // otherwise.
        findViewById<RelativeLayout>(R.id.counterGroupHorizontal).setVisible(orientation == HORIZONTAL)
        findViewById<LinearLayout>(R.id.counterGroupVertical).setVisible(orientation == VERTICAL)
        val plus: ImageView
        val minus: ImageView
        // Any orientation other than HORIZONTAL binds the vertical set of views.
        if (orientation != HORIZONTAL) {
            plus = findViewById<BaseImageView>(R.id.counterPlusVertical)
            plusViewContainer = findViewById<CardView>(R.id.counterPlusVerticalContainer)
            minus = findViewById<BaseImageView>(R.id.counterMinusVertical)
            minusViewContainer = findViewById<CardView>(R.id.counterMinusVerticalContainer)
            countView = findViewById<BaseTextView>(R.id.counterCountVertical)
        } else {
            plus = findViewById<BaseImageView>(R.id.counterPlusHorizontal)
            plusViewContainer = findViewById<CardView>(R.id.counterPlusHorizontalContainer)
            minus = findViewById<BaseImageView>(R.id.counterMinusHorizontal)
            minusViewContainer = findViewById<CardView>(R.id.counterMinusHorizontalContainer)
            countView = findViewById<BaseTextView>(R.id.counterCountHorizontal)
        }
        val iconColor = context.getThemeColor(R.attr.colorButtonText)
        plus.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
        minus.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
        val cornerRadius = context.getDimension(R.dimen.main_radius).toFloat()
        plusViewContainer.background =
            DrawableFactory.createBackground(context.getBackgroundColor(), cornerRadius)
        minusViewContainer.background =
            DrawableFactory.createBackground(context.getBackgroundColor(), cornerRadius)

        plusViewContainer.setOnClickListener {
            if (enableAnimations) {
                it.animateClick()
            }
            // A plus click is reported only while count is below 99, so at 99 it only animates.
            if (count < 99) {
                listener?.onPlusClick()
            }
        }

        minusViewContainer.setOnClickListener {
            if (enableAnimations) {
                it.animateClick()
            }
            // Minus clicks are always reported; the lower bound is left to the owner, for example
            // through setMinusEnabled.
            listener?.onMinusClick()
        }

    }

    /**
     * A disabled container ignores clicks, and the count text is dimmed to 0.4 alongside it.
     */
    fun setMinusEnabled(enable: Boolean) {
        minusViewContainer.apply {
            alpha = if (enable) 1.0f else 0.4f
            isEnabled = enable
        }
        countView.apply {
            alpha = if (!enable) 0.4f else 1.0f
        }
    }

    fun setPlusEnabled(enable: Boolean) {
        plusViewContainer.apply {
            alpha = if (enable) 1.0f else 0.4f
            isEnabled = enable
        }
    }

    /**
     * Only the horizontal layout has a basket, so in vertical orientation the call does nothing.
     */
    fun setBasketVisible(visible: Boolean) {
        if (orientation != HORIZONTAL) {
            return
        }

        basketVisible = visible
        if (orientation == HORIZONTAL && basketVisible) {
            findViewById<LinearLayout>(R.id.counterGroupHorizontalLinear).hideView()
            findViewById<BaseTextView>(R.id.counterBasket).showView()
            // A basket click reports onPlusClick without the 99 limit or the click animation.
            findViewById<BaseTextView>(R.id.counterBasket).setOnClickListener {
                listener?.onPlusClick()
            }
        } else {
            findViewById<LinearLayout>(R.id.counterGroupHorizontalLinear).showView()
            findViewById<BaseTextView>(R.id.counterBasket).makeInvisible()
        }
    }

}
