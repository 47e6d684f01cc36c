/*
 * Shows pickup addresses both as a list and as markers on a Google map. Tapping a list row or a
 * marker's info window passes the chosen `PickupAddress` to `selectAddressListener`.
 * `setAddresses` drives both parts: it shows or hides the map, places markers once the map is
 * ready, and then fills the list adapter. The map view only gets its lifecycle calls if the host
 * registers this view as a lifecycle observer. A location-permission flow turns on the map's
 * my-location layer, and the map height is kept at a fraction of the screen height, recomputed
 * when the orientation changes.
 */
package com.norneno.presentation.feature.pickup

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.NorneNo.KazanKamin.R
import com.norneno.config.display.mapHeightDivider
import com.norneno.config.settings.map.mapStyle
import com.norneno.data.dto.PickupAddress
import app.common.ui.base.activity.BaseActivity
import app.core.ui.dialog.builder.negativeButton
import app.core.ui.dialog.builder.positiveButton
import com.norneno.presentation.base.view.NestedMapView
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseToolbar
import com.norneno.presentation.feature.map.markers.MapMarkers
import com.norneno.presentation.feature.pickup.adapter.PickupAddressesAdapter
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyPermanentlyDenied
import com.fondesa.kpermissions.anyRequestRequired
import com.fondesa.kpermissions.anyShouldShowRationale
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.request.PermissionRequest

import app.core.extensions.ContextUtils
import app.core.extensions.DialogUtils
import app.core.extensions.ResourceUtils
import app.core.extensions.ViewUtils

class PickupAddressPersonalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver {

    /**
     * One adapter instance serves the whole life of the view. It is attached to the list in `init`
     * and refilled by `bindAddresses`.
     */
    private val listAdapter by lazy { PickupAddressesAdapter() }
    private var googleMap: GoogleMap? = null
    /**
     * Only the `ON_CREATE` handler sets this to true.
     */
    private var mapCreated = false
    /**
     * -1 matches no real orientation, so the first `adjustMapHeight` call always applies a height.
     */
    private var lastOrientation = -1
    /**
     * Markers from the previous `setupMap` are kept so the next call can remove them first;
     * otherwise repeated `setAddresses` calls would stack duplicate markers.
     */
    private var markers: List<Marker> = emptyList()

    var selectAddressListener: ((PickupAddress) -> Unit)? = null

    init {
        inflate(context, R.layout.custom_dialog_pickup_addresses, this)
        findViewById<RecyclerView>(R.id.pickupAddressesList).apply {
            adapter = listAdapter
            layoutManager = LinearLayoutManager(context)
        }
        findViewById<BaseToolbar>(R.id.pickupAddressesToolbar).setNavigationOnClickListener {
        }
    }

    private fun updateMap(addresses: List<PickupAddress>) {
        // The map view's onCreate(null) call runs here only if ON_CREATE has not already run it.
        // mapCreated is not set here, so a later ON_CREATE runs it again.
        if (!mapCreated)
            findViewById<NestedMapView>(R.id.pickupAddressesMap).onCreate(null)
        // The map is needed only if at least one address has both coordinates non-null and
        // non-zero. For example, latitude 55.8 with longitude 0 does not count. An empty list
        // hides the map.
        val needsMap = addresses.any { address ->
            address.latitude != null && address.latitude != 0f &&
                address.longitude != null && address.longitude != 0f
        }
        if (needsMap) {
            ViewUtils.show(findViewById<NestedMapView>(R.id.pickupAddressesMap))
            adjustMapHeight(context.resources.configuration.orientation)
            // `post` runs the map request later on the UI thread, after the visibility and height
            // changes above have been queued.
            findViewById<NestedMapView>(R.id.pickupAddressesMap).post {
                findViewById<NestedMapView>(R.id.pickupAddressesMap).getMapAsync(object : OnMapReadyCallback {
                    override fun onMapReady(googleMap: GoogleMap) {
                        // Stored so that `enableMyLocation` can turn on the location layer later,
                        // once permission is granted.
                        this@PickupAddressPersonalView.googleMap = googleMap
                        setupMap(googleMap, addresses)
                    }
                })
            }
        } else {
            ViewUtils.hide(findViewById<NestedMapView>(R.id.pickupAddressesMap))
        }
    }

    private fun adjustMapHeight(orientation: Int?) {
        // A null orientation or an unchanged one does nothing. For example, a 1920 px tall display
        // and a divider of 3 give the map 640 px.
        if (orientation != null && lastOrientation != orientation) {
            // If the parent's params are not `LinearLayout` params, the height is left alone, but
            // the orientation is still recorded.
            val layoutParams = findViewById<NestedMapView>(R.id.pickupAddressesMap).layoutParams as? LinearLayout.LayoutParams
            val displayMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay
                .getMetrics(displayMetrics)
            layoutParams?.height = displayMetrics.heightPixels / mapHeightDivider()
            lastOrientation = orientation
        }
    }

    private fun checkLocationPermission() {
        // The cast throws if this view is hosted outside a BaseActivity.
        val activity = context as BaseActivity
        activity.permissionsBuilder(Manifest.permission.ACCESS_FINE_LOCATION)
            .build()
            .apply {
                // `apply` is inline, so this return leaves `checkLocationPermission` itself and
                // skips both the listener and `send`.
                if (checkStatus().allGranted()) {
                    enableMyLocation()
                    return
                }
                addListener(object : PermissionRequest.Listener {
                    override fun onPermissionsResult(list: List<PermissionStatus>) {
                        // The branches are checked in order: full grant enables location; a
                        // permanent denial or a still-required request leads to settings;
                        // otherwise a rationale dialog retries the request or offers settings.
                        when {
                            list.allGranted() -> {
                                enableMyLocation()
                            }
                            list.anyPermanentlyDenied() ||
                            list.anyRequestRequired() -> {
                                showSettingsDialog()
                            }
                            list.anyShouldShowRationale() -> {
                                DialogUtils.showDialog(
                                    context,
                                    R.string.permission_access_location
                                ) {
                                    positiveButton { checkLocationPermission() }
                                    negativeButton {
                                        showSettingsDialog()
                                    }
                                }
                            }
                        }
                    }
                })
            }.send()
    }

    /**
     * Every caller reaches this only after the fine-location permission has been found granted.
     */
    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {
        // The custom my-location button is hidden because the map's own button takes over.
        ViewUtils.hide(findViewById<BaseImageView>(R.id.pickupAddressesMyLocation))
        // If the map is not ready yet, only the custom button is hidden and the location layer
        // stays off.
        googleMap?.apply {
            isMyLocationEnabled = true
            uiSettings?.isMyLocationButtonEnabled = true
        }
    }

    private fun setupMap(googleMap: GoogleMap, addresses: List<PickupAddress>) {
        googleMap.uiSettings.apply {
            isMapToolbarEnabled = false
        }
        googleMap.isBuildingsEnabled = true
        googleMap.setMapStyle(
            MapStyleOptions(
                mapStyle()
            )
        )
        // Old markers are removed before new ones are added, because the same map instance can be
        // set up again for a new address list.
        markers.forEach { it.remove() }
        markers = MapMarkers.addMarkers(
            context,
            googleMap,
            addresses,
            ResourceUtils.getString(R.string.personal_info_address_pickup)
        )

        googleMap.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker) {
                marker.hideInfoWindow()
                val tag = marker.tag
                // The marker's tag is matched against address ids. A tag that is not an `Int` or
                // that matches no address produces no callback.
                val address = addresses.firstOrNull { it.id == tag as? Int }
                address?.let { selectAddressListener?.invoke(it) }
            }
        })
        // Without permission, the custom button is shown and a tap starts the request flow. With
        // permission, location is enabled at once.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ViewUtils.show(findViewById<BaseImageView>(R.id.pickupAddressesMyLocation))
            findViewById<BaseImageView>(R.id.pickupAddressesMyLocation).setOnClickListener { checkLocationPermission() }
        } else {
            enableMyLocation()
        }
    }

    private fun bindAddresses(pickupAddresses: List<PickupAddress>) {
        // The listener is set on every call, so it reads `selectAddressListener` at click time,
        // not at bind time.
        listAdapter.setClickListener { address ->
            selectAddressListener?.invoke(address)
        }
        listAdapter.setItems(pickupAddresses)
    }

    private fun showSettingsDialog() {
        DialogUtils.showDialog(context, R.string.permission_access_location_settings) {
            positiveButton { ContextUtils.openAppSettings(this@PickupAddressPersonalView.context) }
            negativeButton {}
        }
    }

    /**
     * Public entry point. It updates the map before binding the list, and each call replaces the
     * previous addresses.
     */
    fun setAddresses(pickupAddresses: List<PickupAddress>) {
        updateMap(pickupAddresses)
        bindAddresses(pickupAddresses)
    }

    // LifecycleObserver
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onAnyLifecycleEvent(lifecycleOwner: LifecycleOwner, event: Lifecycle.Event) {
        // Forwards the host's lifecycle to the embedded map view, which needs these calls to
        // render and release resources.
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // The guard keeps a repeated ON_CREATE from running the map view's onCreate(null) call
                // twice.
                if (mapCreated) return
                findViewById<NestedMapView>(R.id.pickupAddressesMap).onCreate(null)
                mapCreated = true
            }
            Lifecycle.Event.ON_START -> {
                findViewById<NestedMapView>(R.id.pickupAddressesMap).onStart()
            }
            Lifecycle.Event.ON_RESUME -> {
                findViewById<NestedMapView>(R.id.pickupAddressesMap).onResume()
            }
            Lifecycle.Event.ON_PAUSE -> {
                findViewById<NestedMapView>(R.id.pickupAddressesMap).onPause()
            }
            Lifecycle.Event.ON_STOP -> {
                findViewById<NestedMapView>(R.id.pickupAddressesMap).onStop()
            }
            Lifecycle.Event.ON_DESTROY -> {
                findViewById<NestedMapView>(R.id.pickupAddressesMap).onDestroy()
            }
            else -> {
            }
        }
    }

    /**
     * The map height is recomputed here when the orientation changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        adjustMapHeight(newConfig?.orientation)
    }
}
