// Stand-in for Google Maps (play-services-maps, not served; a renderer): MapView and GoogleMap with only the members
// the app calls. The map takes markers, a style, a camera and listeners but draws only a plain background.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/** A map on the screen: hands its GoogleMap to getMapAsync callers once created. */
open class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val map = GoogleMap()
    private val waiting = ArrayList<OnMapReadyCallback>()
    private var created = false

    init {
        setBackgroundColor(Color.rgb(0xE3, 0xEE, 0xD9))
    }

    fun onCreate(savedInstanceState: Bundle?) {
        created = true
        waiting.forEach { it.onMapReady(map) }
        waiting.clear()
    }

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {
        created = false
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (created) callback.onMapReady(map) else waiting += callback
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/** The map's content: nothing is drawn, so markers, style, camera and click listeners are taken and not kept. */
class GoogleMap internal constructor() {
    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    var isBuildingsEnabled = false

    /**
     * Always true in this stub, while Google Maps returns false when it cannot parse the style.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean = true

    fun addMarker(options: MarkerOptions): Marker = Marker(options.position, options.title, options.snippet)

    fun clear() {}

    fun moveCamera(update: CameraUpdate) {}

    fun setOnMapClickListener(listener: OnMapClickListener?) {}

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {}

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }
}

/** Where the camera goes; the stand-in has no camera to move. */
class CameraUpdate internal constructor()

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate()
}

class UiSettings internal constructor() {
    var isMapToolbarEnabled = true
    var isMyLocationButtonEnabled = true
}
