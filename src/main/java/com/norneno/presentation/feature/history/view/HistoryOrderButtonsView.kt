/*
 * Shows the action strip for one order in the history list. It has a route button that opens an
 * external map for the pickup point, a collapsible live-location map for courier orders in
 * transit, and a details button shown when neither is visible. bindOrder must run before
 * expandMap, because it stores the order that expandMap checks, and it decides each part's
 * visibility. Both a tap on the map container and expandMap go through applyExpandState, which
 * sets the wrapper height directly or animates it. The expanded state is not stored; it is read
 * back from the wrapper's current height.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.extensions.animateCollapse
import app.core.extensions.animateHeight
import app.core.extensions.bindView
import app.core.extensions.dpToPx
import app.core.extensions.getBackgroundColor
import app.core.extensions.getDimensionPixelSize
import app.core.extensions.getString
import app.core.extensions.getThemeColor
import app.core.extensions.hide
import app.core.extensions.isVisible
import app.core.extensions.setHeight
import app.core.extensions.setVisible
import app.core.extensions.show
import app.core.ui.feature.history.orders.list.ExpandListener
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import com.norneno.domain.history.OrderStatusHelper
import com.norneno.presentation.feature.history.location.OrderLocationMap
import com.norneno.presentation.utils.IntentLauncher

class HistoryOrderButtonsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val routeContainer by bindView<View>(R.id.history_item_route_container)
    private val itemRoute by bindView<View>(R.id.history_item_route)
    private val detailsView by bindView<View>(R.id.history_item_show_details)
    private val routeDividerBot by bindView<View>(R.id.history_item_route_divider_bot)
    private val mapDividerTop by bindView<View>(R.id.history_item_location_map_divider_top)
    private val mapContainer by bindView<View>(R.id.history_item_location_map_container)
    private val mapTitle by bindView<TextView>(R.id.history_item_location_map_title)
    private val mapWrapper by bindView<View>(R.id.history_item_location_map_wrapper)
    /**
     * The expanded wrapper height is the map height dimension minus 2dp. It is computed on first
     * use and then cached.
     */
    private val mapWrapperHeight by lazy {
        getDimensionPixelSize(context, R.dimen.order_location_map_height) - dpToPx(context, 2)
    }
    private val mapLocation by bindView<OrderLocationMap>(R.id.history_item_location_map)
    /**
     * Read only inside bindOrder, so it must be set before binding to take effect.
     */
    var enableDetailsButton = true
    /**
     * Notified only when the user taps the map container, not when expandMap is called.
     */
    var expandListener: ExpandListener? = null
    private var order: Order? = null

    init {
        FrameLayout.inflate(context, R.layout.custom_order_buttons, this)
    }

    /**
     * Applies the background color to the route, map title and details views, and the theme's
     * colorBackground to the two dividers.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        itemRoute.setBackgroundColor(getBackgroundColor(context))
        mapTitle.setBackgroundColor(getBackgroundColor(context))
        detailsView.setBackgroundColor(getBackgroundColor(context))
        routeDividerBot.setBackgroundColor(getThemeColor(context, R.attr.colorBackground))
        mapDividerTop.setBackgroundColor(getThemeColor(context, R.attr.colorBackground))
    }

    fun bindOrder(order: Order) {
        this.order = order
        // маршрут
        val pickupAddress = order.pickupAddress
        // The route is offered only when the pickup point has both coordinates. The click handler
        // also stops if the point has no name. It uses the pickupAddress captured at bind time.
        val enableRoute = pickupAddress?.latitude != null && pickupAddress.longitude != null
        routeContainer.setVisible(enableRoute)
        routeContainer.setOnClickListener {
            pickupAddress?.let {
                val pointName = it.name ?: return@setOnClickListener
                val pointAddress = it.address
                val pointLatitude = it.latitude ?: return@setOnClickListener
                val pointLongitude = it.longitude ?: return@setOnClickListener
                IntentLauncher.openMap(context, pointName, pointAddress, pointLatitude, pointLongitude)
            }
        }
        // local maps
        val courierDelivery: Boolean = order.courier == true
        val statusNative = OrderStatusHelper.getStatus(order)
        // The live map applies only to courier orders whose status is in transit.
        val isLocationApplicable: Boolean = statusNative == OrderStatus.STATUS_IN_TRANSIT
        val enableMapLocation = courierDelivery && isLocationApplicable
        if (enableMapLocation) {
            mapContainer.show()

            mapContainer.setOnClickListener {
                // A wrapper height of zero or less means collapsed, so a tap expands. Any positive
                // height, including partway through a collapse animation, means a tap collapses.
                val expand = mapWrapper.height <= 0
                expandListener?.onExpandChanged(expand)
                applyExpandState(expand, true)
            }

            mapLocation.showLocation(order.id, order.latitude, order.longitude)
        } else {
            mapContainer.hide()
            // Clears any location shown for an order bound earlier to this view.
            mapLocation.clearLocation(null)
        }
        // dividers
        routeDividerBot.setVisible(enableRoute && enableMapLocation)
        mapDividerTop.setVisible(enableRoute && enableMapLocation)

        // isVisible reads the visibility just set above. The details button appears only when
        // neither the route nor the map is shown and enableDetailsButton is true.
        val needShowDetailsButton = !mapContainer.isVisible() && !routeContainer.isVisible() && enableDetailsButton
        detailsView.setVisible(needShowDetailsButton)
    }

    /**
     * The new value, including null, is forwarded to the map before it is stored.
     */
    var mapClickListener: ((String) -> Unit)? = null
        set(value) {
            mapLocation.setMapClickListener(value)
            field = value
        }

    /**
     * Does nothing before bindOrder, when order is null, or for non-courier orders. It does not
     * check the in-transit status.
     */
    fun expandMap(expand: Boolean, animateExpand: Boolean) {
        val courierDelivery: Boolean = order?.courier == true
        if (!courierDelivery) {
            return
        }
        applyExpandState(expand, animateExpand)
    }

    /**
     * The title text flips first. Without animation the height and map visibility change at once,
     * and the container is asked to lay out again.
     */
    private fun applyExpandState(expand: Boolean, animateExpand: Boolean) {
        mapTitle.text = getString(if (expand) R.string.history_order_hide_map else R.string.history_order_show_map)
        if (!animateExpand) {
            mapWrapper.setHeight(if (expand) mapWrapperHeight else 0)
            mapLocation.setVisible(expand)
            mapContainer.requestLayout()
            return
        }
        // The map is made visible before the wrapper grows from its current height over 300 ms. On
        // collapse, the map stays visible until the animated height reaches 0; non-Int values are
        // ignored.
        if (expand) {
            mapLocation.setVisible(true)
            mapWrapper.animateHeight(mapWrapper.height, mapWrapperHeight, AccelerateInterpolator(), 300)
        } else {
            mapWrapper.animateCollapse(DecelerateInterpolator(), 300).addUpdateListener {
                val heightTo = it.animatedValue as? Int
                // the map is hidden once the wrapper has fully collapsed
                if (heightTo != null && heightTo == 0) {
                    mapLocation.setVisible(false)
                }
            }
        }
    }
}
