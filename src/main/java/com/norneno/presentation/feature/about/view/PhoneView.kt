/*
 * Shows a phone number inside a shadowed rounded container, and makes the whole view open the
 * dialer with that number when tapped.
 */
package com.norneno.presentation.feature.about.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.utils.IntentLauncher
import app.core.extensions.bindView

class PhoneView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

  private val phoneText = bindView<TextView>(R.id.about_phone_text)

  /**
   * Each call replaces the click listener, so only the latest number is dialled. If no app can
   * handle the dialer intent, the ActivityNotFoundException is logged instead of crashing.
   */
  fun setPhone(phone: String) {
    getPhoneTextView().text = phone
    setOnClickListener {
      try {
        IntentLauncher.openDialer(context, phone)
      } catch (exception: ActivityNotFoundException) {
        ErrorLogger.log(exception)
      }
    }
  }

  private fun getPhoneTextView() = phoneText.value
}
