package shared.app.common.analytics

import android.util.Log

/** What the guest does, written to the log (no analytics service here). */
object Analytics {
    fun logImageOpen() = log("image_open")

    fun logParameterSelected() = log("parameter_selected")

    /** The bonus list is loaded again. */
    fun track() = log("bonuses_refresh")

    /**
     * The name follows after a space, e.g. "payment_selected Card".
     */
    fun logPaymentSelected(name: String) = log("payment_selected $name")

    fun logDeliveryType(isPickup: Boolean) = log(if (isPickup) "delivery_type pickup" else "delivery_type courier")

    private fun log(event: String) {
        // Events go only to logcat, under the tag "Analytics", at info level.
        Log.i("Analytics", event)
    }
}
