package com.norneno.presentation.feature.map.markers

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.norneno.data.dto.PickupAddress

/** Puts pickup points on a map. */
object MapMarkers {
    /**
     * One marker per point with both coordinates (0 counts as missing), tagged with the point's id; its title is
     * the address, its snippet the given text or else the point's name.
     */
    fun addMarkers(context: Context, map: GoogleMap, addresses: List<PickupAddress>?, snippet: String? = null): List<Marker> =
        addresses.orEmpty().mapNotNull { address ->
            val latitude = address.latitude?.takeIf { it != 0f } ?: return@mapNotNull null
            // 0 counts as unset, so a point lying exactly on the equator or the prime meridian
            // gets no marker.
            val longitude = address.longitude?.takeIf { it != 0f } ?: return@mapNotNull null
            // Coordinates arrive as Float and are widened to Double for LatLng.
            val options = MarkerOptions().position(LatLng(latitude.toDouble(), longitude.toDouble()))
                .title(address.address).snippet(snippet ?: address.name)
            // The tag carries the point's id, which ties a marker back to its pickup point.
            map.addMarker(options).apply { tag = address.id }
        }
}
