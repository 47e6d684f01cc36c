package com.norneno.data.dto.history

import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.TextData
import java.util.Date

/** An order as the server reports it; a courier order in transit carries the courier's position. */
data class Order(
    val id: String = "",
    val number: String? = null,
    val date: Date = Date(),
    val status: OrderStatus? = null,
    /** Paid in advance (by card). */
    val prepayment: Boolean = false,
    val total: Double = 0.0,
    /** Null for a delivery. */
    val pickupAddress: PickupAddress? = null,
    val courier: Boolean? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    /** Minutes until the order is ready or delivered; null when done. */
    val minutesToDone: Int? = null,
    val haveFeedback: Boolean? = null,
    val actions: List<OrderAction>? = null,
    /** The form's values, in their groups. */
    val fields: List<TextData>? = null,
    val cartOrder: CartOrder = CartOrder(),
    /** The payment page for an order paid by card. */
    val paymentUrl: String? = null
)

/** The statuses an order moves through. */
enum class OrderStatus {
    /**
     * The statuses are declared in the order an order moves through them; STATUS_CANCELED is last.
     */
    STATUS_NOT_PROCESSED, STATUS_ACCEPTED, STATUS_COOKING, STATUS_IN_TRANSIT, STATUS_READY, STATUS_DONE, STATUS_CANCELED
}

/** One step in an order's history. */
data class OrderAction(val name: String? = null, val date: Date? = null)

/** An order's contents and money. */
data class CartOrder(
    val items: List<CartOrderItem> = emptyList(),
    val discount: CartOrderDiscount? = null,
    val bonuses: CartOrderBonuses? = null,
    val deliveryCost: Double = 0.0
)

/** One line of an order; cost is the unit price without modifiers; foodId and parameterId name it in the menu. */
data class CartOrderItem(
    val imageUrl: String? = null,
    /** "Name - parameter". */
    val name: String? = null,
    val count: Int = 0,
    val cost: Double = 0.0,
    val modifiers: List<CartOrderModifier>? = null,
    val offers: List<HistoryOffer>? = null,
    val foodId: Int = 0,
    val parameterId: Int = 0
)

/** A modifier of an order line. */
data class CartOrderModifier(val name: String? = null, val cost: Double = 0.0, val count: Int = 0, val id: Int = 0) {
    /**
     * Position 1, name "Cheese", count 2 gives "1. Cheese x2". The caller supplies the numbering.
     */
    fun modifierDescription(position: Int): String = "$position. $name x$count"
}

/** An offer applied to an order line: a discount per piece, or the line given free. */
data class HistoryOffer(val type: HistoryOfferType = HistoryOfferType.DISCOUNT, val name: String? = null, val amount: Double? = null)

/** Kinds of offer on an order line. */
enum class HistoryOfferType { DISCOUNT, FREE_ITEM }

/** The order's discounts: the promo codes' percent off the items, and the pickup discount. */
data class CartOrderDiscount(val items: Double? = null, val pickup: PickupDiscount? = null)

/** The pickup discount as the settings gave it. */
data class PickupDiscount(val amount: String? = null, val discountType: DiscountType? = null)

/** Bonuses accrued for and spent on an order. */
data class CartOrderBonuses(val accrual: BonusOperation? = null, val withdraw: BonusOperation? = null)

/** A bonus amount. */
data class BonusOperation(val sum: Double? = null)

/** Where the courier of an order is. */
data class CourierPosition(val latitude: Double? = null, val longitude: Double? = null)
