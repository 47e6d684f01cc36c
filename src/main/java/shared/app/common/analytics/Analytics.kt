package shared.app.common.analytics

import android.util.Log

/** What the guest does, written to the log (no analytics service here). */
object Analytics {
    fun logImageOpen() = log("image_open")

    fun logParameterSelected() = log("parameter_selected")

    /** The bonus list is loaded again. */
    fun track() = log("bonuses_refresh")

    private fun log(event: String) {
        Log.i("Analytics", event)
    }
}
