// Stand-in for Google Maps' model classes (play-services-maps, not served): only the members the app calls.
package com.google.android.gms.maps.model

class LatLng(val latitude: Double, val longitude: Double)

/** A map's style as Google Maps style JSON. */
class MapStyleOptions(json: String)

/** What addMarker puts on the map. */
class MarkerOptions {
    var position = LatLng(0.0, 0.0)
        private set
    var title = ""
        private set
    var snippet = ""
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    /**
     * A null title becomes empty here, while Google Maps keeps null.
     */
    fun title(title: String?) = apply { this.title = title.orEmpty() }

    fun snippet(snippet: String?) = apply { this.snippet = snippet.orEmpty() }
}

class Marker internal constructor(val position: LatLng, val title: String, val snippet: String) {
    var tag: Any? = null

    /** The stand-in draws no info window, so there is none to hide. */
    fun hideInfoWindow() {}

    /** The stand-in keeps no markers, so there is none to take off. */
    fun remove() {}
}
