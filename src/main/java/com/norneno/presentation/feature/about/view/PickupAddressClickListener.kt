package com.norneno.presentation.feature.about.view

import android.content.ActivityNotFoundException
import android.view.View
import app.core.extensions.showDialog
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PickupAddress
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.utils.IntentLauncher

/** A pickup point row's tap (the row calls it only for a point with coordinates): opens the route to the point. */
class PickupAddressClickListener(
    @Suppress("UNUSED_PARAMETER") pickupAddress: PickupAddress,
    private val view: View,
    @Suppress("UNUSED_PARAMETER") cardView: AboutCardView
) : (String, String, Float, Float) -> Unit {

    override fun invoke(title: String, address: String, latitude: Float, longitude: Float) {
        try {
            IntentLauncher.openRoute(view.context, title, address, latitude.toDouble(), longitude.toDouble())
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
            view.context.showDialog(R.string.about_route_error) { }
        }
    }
}
