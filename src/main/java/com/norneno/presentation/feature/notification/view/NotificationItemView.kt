/*
 * Shows one notification as a shadowed rounded card. `bind` fills the title, message and date
 * views from a `Notification`. When there is no title, the message moves into the title slot with
 * the regular style and the separate message row is hidden.
 */
package com.norneno.presentation.feature.notification.view

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.AttrRes

import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.Notification
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView

import app.core.extensions.ViewUtils

class NotificationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val titleTextView by ViewUtils.findLazy<IconDateTextView>(this, R.id.item_notification_title)
    private val messageTextView by ViewUtils.findLazy<IconDateTextView>(this, R.id.item_notification_text)
    private val dateTextView by ViewUtils.findLazy<IconDateTextView>(this, R.id.item_notification_date)

    /**
     * Every call sets the style, text and visibility in both branches, so a reused view keeps no
     * leftovers from an earlier notification.
     */
    fun bind(notification: Notification) {
        // A null or empty title both count as missing. For example, title "" with message "Order
        // ready" puts "Order ready" in the title view and hides the message view.
        if (notification.title.isNullOrEmpty()) {
            titleTextView.setTextStyle(R.style.MainTextView)
            titleTextView.setText(notification.message)
            ViewUtils.hide(messageTextView)
        } else {
            titleTextView.setTextStyle(R.style.MainTextViewSemiBold)
            titleTextView.setText(notification.title)
            ViewUtils.show(messageTextView)
            messageTextView.setText(notification.message)
        }
        dateTextView.setDate(notification.date)
    }
}
