package app.core.features.ui.menu.header

/** What the menu's delivery header shows: minimum order, delivery time and cost, the free-delivery threshold. */
data class HeaderState(
    val minSumDelivery: Double,
    val isPickupMode: Boolean,
    val timeDelivery: String,
    val skipDeliveryLabel: Boolean,
    val freeDeliveryLabel: String,
    val minOrderLabelHidden: Boolean,
    val minSumFreeDelivery: Double,
    val showFreeDeliveryVariable: Boolean
)
