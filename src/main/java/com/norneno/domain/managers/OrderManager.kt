package com.norneno.domain.managers

import com.google.gson.JsonObject
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.payment.Payment
import com.norneno.domain.Basket
import com.norneno.domain.controller.NorneNoController
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleModel
import java.util.Calendar

/** Makes the order the server takes (CreateOrderRequest) from the basket and the checkout form. */
class OrderManager(private val basket: Basket) {
    /** The basket's lines, pickup and its point, payment, promo codes, bonuses, time (millis) and the typed fields. */
    fun createOrder(
        values: Map<TitleModel, InputView>,
        pickupAddress: PickupAddress?,
        payment: Payment,
        time: Calendar?,
        bonusesToPay: Double,
    ): JsonObject = NorneNoController.gson.toJsonTree(mapOf(
        "items" to basket.items.map { item ->
            mapOf("foodId" to item.food.id, "parameterId" to item.parameter.id, "count" to item.count,
                "modifiers" to item.modifiers.map { mapOf("id" to it.id, "count" to it.count) })
        },
        "pickup" to basket.isPickup(),
        "pickupAddressId" to pickupAddress?.id?.takeIf { basket.isPickup() },
        "paymentId" to payment.id,
        "promoCodes" to basket.appliedPromoCodes().map { it.code },
        "bonuses" to bonusesToPay,
        "time" to time?.timeInMillis,
        "fields" to values.filterKeys { it.inputType == InputType.EDIT }
            .map { (model, view) -> model.modelName.toString() to view.getTextValue() }
            .filter { it.second.isNotEmpty() }.toMap()
    )).asJsonObject
}

/** The pickup point the client chose last: the checkout offers it first. */
object PickupAddressHelper {
    /**
     * Kept in memory only: the choice is lost when the process ends, and it is null until select
     * is called.
     */
    private var selectedId: Int? = null

    /**
     * A later call replaces the earlier choice; only one point is remembered.
     */
    fun select(address: PickupAddress) {
        selectedId = address.id
    }

    /**
     * Compares ids only, so a different object with the same id counts as selected.
     */
    fun isSelected(address: PickupAddress): Boolean = address.id == selectedId
}
