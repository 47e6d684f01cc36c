/*
 * Shows the drawer's logotype from the theme settings' logo URL, loaded center-cropped into a
 * WebImageView, and hides that view when no URL is set; the image only changes when updateLogo is
 * called.
 */
package com.norneno.presentation.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import app.core.data.config.AppConfig
import app.core.extensions.gone
import app.core.extensions.viewById
import app.core.extensions.visible
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.WebImageView

class LeftMenuHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val imageLogotype: WebImageView by viewById(R.id.left_drawer_image_logotype)

    fun updateLogo() {
        val imageUrl = AppConfig.getThemeSettings()?.logoImage
        // A missing theme-settings object and an empty URL both take the gone() branch, so no
        // image load is attempted.
        if (imageUrl.isNullOrEmpty()) {
            imageLogotype.gone()
        } else {
            imageLogotype.visible()
            imageLogotype.loadImage(imageUrl, false, scaleType = ImageView.ScaleType.CENTER_CROP)
        }
    }
}
