/*
 * Wraps a tel:, plain or geo: URI in an Intent of the given action and starts it from the context
 * passed in.
 */
package com.norneno.presentation.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norneno.domain.logging.ErrorLogger

/** Opens other apps; each call throws ActivityNotFoundException when no app takes it, except openMap. */
object IntentLauncher {
    fun openDialer(context: Context, phone: String) = open(context, Intent.ACTION_DIAL, "tel:$phone")

    fun openLink(context: Context, url: String) = open(context, Intent.ACTION_VIEW, url)

    /**
     * The map centres on the point and marks it with the label "title, address". The label is
     * encoded so that commas, spaces or brackets do not break the URI; for example, title A and
     * address B at 55.79, 49.12 give geo:55.79,49.12?q=55.79,49.12(A%2C%20B).
     */
    fun openRoute(context: Context, title: String, address: String, latitude: Double, longitude: Double) =
        open(context, Intent.ACTION_VIEW, "geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode("$title, $address")})")

    /** Like openRoute; a missing map app is logged. */
    fun openMap(context: Context, name: String, address: String, latitude: Float, longitude: Float) {
        try {
            openRoute(context, name, address, latitude.toDouble(), longitude.toDouble())
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
        }
    }

    private fun open(context: Context, action: String, uri: String) = context.startActivity(Intent(action, Uri.parse(uri)))
}
