package com.norneno.domain.managers

import app.core.data.config.AppConfig
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.settings.PreOrderSettings

/** Pre-order and delivery-fee settings. */
object ApiSettingsHolder {
    /**
     * Shown unless the settings say false, so with no settings loaded yet the fee is shown.
     */
    val isDeliveryFeeShown: Boolean get() = AppConfig.AppSettings.current()?.showDeliveryFee != false

    /**
     * Null until settings are loaded; the pre-order flags below then all read false.
     */
    fun preOrderSettings(): PreOrderSettings? = AppConfig.regionalSettings()?.preOrderSettings

    /** Delivery takes no pre-orders. */
    fun isPreOrderDisabled(): Boolean = preOrderSettings()?.deliveryDisabled == true

    fun isPreOrderRequired(): Boolean = preOrderSettings()?.required == true

    fun canSkipTime(): Boolean = preOrderSettings()?.canSkipTime == true

    /** Nothing is kept here to reset: the checkout view (ProcessOrderView) holds the pre-order time it picks. */
    fun resetPreOrder() {}
}

/** Delivery terms from the settings. */
object DeliveryModeHelper {
    /**
     * Read anew on each access, so the values follow the latest loaded settings.
     */
    private val delivery get() = AppConfig.regionalSettings()?.deliverySettings

    /**
     * A zero stands in for missing settings: no minimum sum, no fee, and isPaidDelivery false.
     */
    val deliveryMinutes: Int get() = delivery?.minutes ?: 0

    val minSum: Double get() = delivery?.minSum ?: 0.0

    /** From this sum delivery is free; 0 = never. */
    val minSumFreeDelivery: Double get() = delivery?.freeFrom ?: 0.0

    val deliveryCost: Double get() = delivery?.cost ?: 0.0

    val isPaidDelivery: Boolean get() = deliveryCost > 0

    /** The shop delivers (it is not pickup only). */
    fun isDeliveryMode(): Boolean = AppConfig.pickupMode() != PickupMode.PICKUP
}
