/*
 * Provides an apply button that shows either a done icon or a progress spinner, exposed through
 * ProgressView2. showProgress and hideProgress flip isLoading, and the click listener consults it,
 * so clicks during loading never reach doneClicked. Its owner sets doneClicked and drives the
 * progress calls.
 */
package com.norneno.presentation.feature.basket.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.ProgressView2
import com.norneno.presentation.utils.DrawableFactory
import app.core.extensions.dpToPx
import app.core.extensions.getBackgroundColor
import app.core.extensions.getDimension
import app.core.extensions.getThemeColor
import app.core.extensions.hide
import app.core.extensions.invisible
import app.core.extensions.show
import kotlinx.android.synthetic.main.custom_progress.view.*

class PromoApplyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProgressView2 {

    private var isLoading: Boolean = false
    var doneClicked: (() -> Unit)? = null
    init {
        inflate(context, R.layout.custom_progress, this)
        setOnClickListener {
            // Drops clicks while loading, so a pending request cannot be submitted again.
            if (isLoading) {
                return@setOnClickListener
            }
            doneClicked?.invoke()
        }
        // Tints the spinner with the theme's button-text color.
        progressBar.indeterminateDrawable?.setColorFilter(
            getThemeColor(context, R.attr.colorButtonText),
            PorterDuff.Mode.MULTIPLY
        )

        // In the layout preview a fixed 12dp radius replaces the dimension resource.
        val radius =
            if (isInEditMode) dpToPx(context, 12) else getDimension(R.dimen.main_radius)

        progressBackground.background =
            DrawableFactory.roundedBackground(
                getBackgroundColor(context),
                getThemeColor(context, R.attr.colorBackgroundSelected),
                radius
            )
        // Starts idle, with the done icon showing.
        hideProgress()
    }

    override fun hideProgress() {
        isLoading = false
        progressDone.show()
        progressBar.hide()
    }

    override fun showProgress() {
        isLoading = true
        progressDone.invisible()
        progressBar.show()
    }
}
