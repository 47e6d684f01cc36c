/*
 * Shows a history order whose time estimate is still counting: a countdown text, the order time,
 * the status, a prepayment flag and a message that tells delivery from pickup, plus the shared
 * buttons view. bind stores the order, the adapter position and the refresh callback, and
 * updateTimer then reads them. The timer restarts on bind and on attach and is cancelled on
 * detach, so only a view that is on screen keeps ticking.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.history.OrderStatusHelper
import com.norneno.domain.format.DateFormatter
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import app.core.extensions.resString
import app.core.extensions.bindView
import app.core.ui.feature.history.orders.list.ExpandListener
import app.common.ui.feature.history.utils.MinutesFormatter
import app.common.ui.feature.history.timer.OrderCountdownTimer
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryTimeOrderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0)
    : ShadowRoundedView(context, attrs, defStyleAttr) {

    /**
     * At most one running countdown is kept per view. updateTimer creates and starts a fresh one
     * each time the timer is active.
     */
    private var countDown: OrderCountdownTimer? = null
    private val timerTextView: TextView by bindView(R.id.history_item_timer)
    private val timeMessage: TextView by bindView(R.id.history_item_time_message)
    private val dateTextView: TextView by bindView(R.id.history_item_time_date)
    private val statusTextView: TextView by bindView(R.id.history_item_time_status)
    private val prepayment: View by bindView(R.id.history_item_time_prepayment)
    private var order: Order? = null
    private var adapterPosition: Int = 0
    private var updatePositionListener: ((Int) -> Unit)? = null
    /**
     * The layout editor uses the platform SimpleDateFormat, and at runtime DateFormatter is used
     * with the same pattern. Both give hours and minutes such as 14:05.
     */
    private val dateFormat = if (isInEditMode) SimpleDateFormat("HH:mm", Locale.getDefault()) else DateFormatter("HH:mm", Locale.getDefault())
    private val buttons: HistoryOrderButtonsView by bindView(R.id.history_item_time_buttons)
    var expandListener: ExpandListener? = null
        set(value) {
            buttons.expandListener = value
            field = value
        }
    var mapClickListener: ((String) -> Unit)? = null
        set(value) {
            buttons.mapClickListener = value
            field = value
        }

    private fun updateTimer() {
        // Cancelling first keeps a recycled view from running the previous order's timer alongside
        // the new one.
        countDown?.cancel()
        order?.let {
            if (OrderStatusHelper.isTimerActive(it)) {
                countDown = OrderCountdownTimer(it).apply {
                    setOnFinish {
                        // When the countdown ends, it reports the stored adapter position to the
                        // listener given in bind.
                        updatePositionListener?.invoke(adapterPosition)
                    }
                    setOnTick { text, _ ->
                        timerTextView.text = text
                    }
                }
                countDown?.start()
            } else {
                // Without an active timer, the remaining minutes are shown as static text.
                timerTextView.text = MinutesFormatter.formatMinutes(it.minutesToDone)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDown?.cancel()
    }

    fun bind(order: Order, listener: (() -> Unit)?, updatePositionListener: ((Int) -> Unit)?, adapterPosition: Int) {
        // These fields must be set before updateTimer runs, because it reads them.
        this.order = order
        this.updatePositionListener = updatePositionListener
        this.adapterPosition = adapterPosition
        setOnClickListener { listener?.invoke() }
        updateTimer()
        dateTextView.text = String.format(R.string.history_order_time.resString(), dateFormat.format(order.date))
        statusTextView.text = R.string.history_order_status.resString() + (" " + OrderStatusHelper.getStatusText(order.status))
        prepayment.visibility = if (order.prepayment) View.VISIBLE else View.GONE
        buttons.bindOrder(order)
        // A null pickupAddress selects the delivery message, and any address selects the pickup
        // message.
        timeMessage.text = if (order.pickupAddress == null) R.string.history_order_time_delivery.resString() else R.string.history_order_time_pickup.resString()
    }

    fun expandMap(expand: Boolean, animateExpand: Boolean) = buttons.expandMap(expand, animateExpand)

}
