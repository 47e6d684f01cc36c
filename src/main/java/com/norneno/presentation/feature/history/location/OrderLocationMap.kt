/*
 * Holds one courier position for one order at a time and draws it as a single marker on a Google
 * map, which is created inside this layout only when first needed. showLocation stores the order
 * and position, draws them and schedules requestPosition on the view's handler; each successful
 * response calls showLocation again, which keeps the polling going. clearLocation stops both the
 * polling and the drawing. The map arrives asynchronously, so drawCourier is called from
 * showLocation and again once the map is ready, and it does nothing before then.
 */
package com.norneno.presentation.feature.history.location

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.core.extensions.resString
import com.NorneNo.KazanKamin.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.norneno.config.settings.map.mapStyle
import com.norneno.data.dto.history.CourierPosition
import com.norneno.domain.App
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.request.CourierPositionRequest
import com.norneno.presentation.base.view.NestedMapView

/** A map of an order's courier: shows the position given, then asks the server for it every half a minute. */
class OrderLocationMap @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Guards against adding a second map view.
     */
    private var mapStarted = false
    /**
     * Null until getMapAsync delivers the map.
     */
    private var map: GoogleMap? = null
    private var orderId: String? = null
    private var position: LatLng? = null
    private var clickListener: ((String) -> Unit)? = null
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending request.
     */
    private val refresh = Runnable { requestPosition() }

    /** Makes and starts the map the first time a courier is shown: most order rows never show one. */
    private fun startMap() {
        if (mapStarted) return
        mapStarted = true
        val mapView = NestedMapView(context).also { addView(it) }
        // The lifecycle calls are made at once and in this order, because this map view is driven
        // by this layout rather than by a fragment.
        mapView.onCreate(null)
        mapView.onStart()
        mapView.onResume()
        mapView.getMapAsync { googleMap ->
            map = googleMap
            googleMap.uiSettings.isMapToolbarEnabled = false
            googleMap.setMapStyle(MapStyleOptions(mapStyle()))
            // orderId is read at click time, so the listener gets the order shown now; with no
            // listener or no order, nothing happens.
            googleMap.setOnMapClickListener { orderId?.let { clickListener?.invoke(it) } }
            // Draws any position that was stored before the map was ready.
            drawCourier()
        }
    }

    fun showLocation(orderId: String, latitude: Double?, longitude: Double?) {
        this.orderId = orderId
        // Both coordinates are needed; if either is null, the next draw leaves the map without a
        // marker.
        position = if (latitude != null && longitude != null) LatLng(latitude, longitude) else null
        startMap()
        drawCourier()
        // The pending refresh is cancelled first, so repeated calls keep exactly one scheduled
        // request.
        removeCallbacks(refresh)
        postDelayed(refresh, REFRESH_MILLIS)
    }

    /** Clears the map of this order, or of any order with null. */
    fun clearLocation(orderId: String?) {
        // With order A shown, clearLocation(B) does nothing, while clearLocation(A) or
        // clearLocation(null) clears it.
        if (orderId != null && orderId != this.orderId) return
        this.orderId = null
        position = null
        removeCallbacks(refresh)
        map?.clear()
    }

    fun setMapClickListener(listener: ((String) -> Unit)?) {
        clickListener = listener
    }

    private fun drawCourier() {
        val map = map ?: return
        // Cleared first so that at most one marker is shown; a null position leaves the map empty.
        map.clear()
        val position = position ?: return
        map.addMarker(MarkerOptions().position(position).title(resString(R.string.history_order_courier)))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM))
    }

    private fun requestPosition() {
        val id = orderId ?: return
        val handler = DefaultResponseHandler<CourierPosition>()
        // Dropped if the map moved to another order or was cleared while the request ran.
        handler.onSuccess { if (id == orderId) showLocation(id, it.latitude, it.longitude) }
        App.instance().appComponent().norneNoController.executeRequest(CourierPositionRequest(id), handler)
    }

    private companion object {
        /**
         * 30,000 ms: the half minute between position requests.
         */
        const val REFRESH_MILLIS = 30_000L
        const val ZOOM = 14f
    }
}
