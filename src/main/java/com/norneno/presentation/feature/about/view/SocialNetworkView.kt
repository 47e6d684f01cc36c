/*
 * Shows a social network row whose label comes from a string resource named after the network and
 * whose tap opens the given link; rows without a link show no arrow and do nothing on tap.
 */
package com.norneno.presentation.feature.about.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.utils.IntentLauncher
import app.core.extensions.bindView
import app.core.extensions.hide
import app.core.extensions.setVisible

class SocialNetworkView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), HideableDivider {

  private val socialNameText = bindView<TextView>(R.id.about_social_name)
  private val arrow = bindView<View>(R.id.about_social_arrow)
  private val divider = bindView<View>(R.id.about_divider)

  override fun hideDivider() {
    getDividerView().hide()
  }

  fun bind(
    socialName: String,
    socialLink: String
  ) {
    getSocialNameText().text = (context.resources.run {
      try {
        // The resource is looked up by name, e.g. socialName "abc" looks for about_social_abc; a
        // missing name yields identifier 0, getString then throws NotFoundException, and the raw
        // socialName is shown instead.
        getString(getIdentifier("about_social_$socialName", "string", context.packageName)
        )
      } catch (ex: Resources.NotFoundException) {
        socialName
      }
    })

    getArrow().setVisible(socialLink.isNotEmpty())

    // Clearing the listener for an empty link removes any listener left by an earlier bind call on
    // this view.
    if (socialLink.isEmpty()) {
      setOnClickListener(null)
    } else {
      setOnClickListener {
        try {
          IntentLauncher.openLink(context, socialLink)
        } catch (exception: ActivityNotFoundException) {
          ErrorLogger.log(exception)
        }
      }
    }
  }

  private fun getArrow() = arrow.value

  private fun getDividerView() = divider.value

  private fun getSocialNameText() = socialNameText.value
}
