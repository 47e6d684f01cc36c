/*
 * Renders one pickup address row whose tap passes the title, address and coordinates to a callback
 * set from outside; the row's divider can be hidden through HideableDivider.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import app.core.extensions.bindView
import app.core.extensions.hide
import app.core.extensions.setVisible

class PickupAddressesView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), HideableDivider {

  private val addressText = bindView<TextView>(R.id.about_address_text)
  private val arrowRight = bindView<View>(R.id.about_address_arrow)
  private val divider = bindView<View>(R.id.about_divider)

  /**
   * Read when the row is tapped, not at bind time, so it may be assigned before or after bind;
   * while it is null, taps do nothing.
   */
  var addressListener: ((title: String, address: String, latitude: Float, longitude: Float) -> Unit)? = null

  override fun hideDivider() {
    getDividerView().hide()
  }

  fun bind(
    title: String,
    address: String,
    latitude: Float?,
    longitude: Float?
  ) {

    getAddressTextView().text = address
    // The arrow appears only when both coordinates exist, matching the click guard below; an
    // address with latitude 55.7 but a null longitude shows no arrow and ignores taps.
    getArrowRight().setVisible(latitude != null && longitude != null)

    setOnClickListener {
      if (latitude != null && longitude != null) {
        addressListener?.invoke(title, address, latitude, longitude)
      }
    }
  }

  private fun getAddressTextView() = addressText.value

  private fun getArrowRight() = arrowRight.value

  private fun getDividerView() = divider.value
}
