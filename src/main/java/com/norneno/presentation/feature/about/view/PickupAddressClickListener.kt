package com.norneno.presentation.feature.about.view

import com.norneno.data.dto.PickupAddress

/** A pickup point row's tap (the row calls it only for a point with coordinates): opens the route to the point. */
class PickupAddressClickListener(
    @Suppress("UNUSED_PARAMETER") pickupAddress: PickupAddress,
    private val view: AboutViewImpl,
    @Suppress("UNUSED_PARAMETER") cardView: AboutCardView
) : (String, String, Float, Float) -> Unit {

    /**
     * The coordinates are widened to Double for openRoute.
     */
    override fun invoke(title: String, address: String, latitude: Float, longitude: Float) =
        view.openRoute(title, address, latitude.toDouble(), longitude.toDouble())
}
