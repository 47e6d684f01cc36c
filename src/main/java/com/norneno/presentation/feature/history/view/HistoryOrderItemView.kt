/*
 * Renders one order card in the history list. bind colours the status badge, fills in the number,
 * total, date and pickup text, and passes the order to the embedded HistoryOrderButtonsView. The
 * listener properties and expandMap only forward to that buttons view, which owns the map
 * expansion.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.history.OrderStatusHelper
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import app.core.extensions.bindView
import app.core.ui.feature.history.orders.list.ExpandListener
import app.core.ui.feature.history.details.OrderFieldsBuilder

class HistoryOrderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val statusTextView: TextView by bindView(R.id.history_item_status)
    private val prepayment: View by bindView(R.id.history_item_prepayment)
    private val costTextView: CostTextView by bindView(R.id.history_item_cost)
    private val orderNumber: IconDateTextView by bindView(R.id.history_item_number)
    private val dateTextView: IconDateTextView by bindView(R.id.history_item_date)
    private val pickupTextView: IconDateTextView by bindView(R.id.history_item_pickup)
    private val buttons: HistoryOrderButtonsView by bindView(R.id.history_item_time_buttons)
    /**
     * The setter stores the listener and also pushes it into the buttons view, which holds the
     * copy that actually gets called; mapClickListener works the same way.
     */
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

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This runs after the child views exist, so the buttons view can be reached; the details
        // button is turned off for this card.
        buttons.enableDetailsButton = false
    }
    fun bind(order: Order, listener: (() -> Unit)?) {
        // Clicks anywhere on the card call the given listener; a null listener makes the click do
        // nothing.
        setOnClickListener { listener?.invoke() }
        prepayment.visibility = if (order.prepayment) View.VISIBLE else View.GONE
        val color = OrderStatusHelper.getStatusColor(context, order.status)
        // MULTIPLY multiplies the badge background's pixels by the status colour, which tints the
        // badge while keeping its shape.
        statusTextView.background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        statusTextView.text = OrderStatusHelper.getStatusText(order.status)
        orderNumber.setText(order.number)
        costTextView.showCost(order.total)
        dateTextView.setDate(order.date)
        pickupTextView.setText(OrderFieldsBuilder.getPickupText(order))
        buttons.bindOrder(order)

    }

    fun expandMap(expand: Boolean, animateExpand: Boolean) = buttons.expandMap(expand, animateExpand)
}
