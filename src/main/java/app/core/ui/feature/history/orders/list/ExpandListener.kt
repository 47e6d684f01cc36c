package app.core.ui.feature.history.orders.list

/** Told when an order row's courier map is expanded or collapsed, so the list can keep that state. */
interface ExpandListener {
    /**
     * expand is true when the map opens and false when it closes.
     */
    fun onExpandChanged(expand: Boolean)
}
