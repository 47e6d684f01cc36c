package com.norneno.data.dto.payment

import com.norneno.data.dto.DeliveryMethod

/** A way to pay that the settings offer. */
data class Payment(
    val id: String = "",
    val name: String = "",
    val type: PaymentType? = null,
    /** Null fits every basket. */
    val deliveryMethod: DeliveryMethod? = null,
    /** For URL payments: where the payment page returns to. */
    val urlBack: UrlBack? = null,
    /** For Google Pay. */
    val merchantId: String? = null,
    val gateway: String? = null
) {
    val isCash: Boolean get() = type == PaymentType.CASH

    /**
     * MERCHANT is the Google Pay type.
     */
    val isGooglePay: Boolean get() = type == PaymentType.MERCHANT

    /**
     * Lists that show items by toString show the payment's name.
     */
    override fun toString(): String = name

    companion object {
        /**
         * All defaults: empty id and name, no type, so neither isCash nor isGooglePay is true.
         */
        fun emptyPayment(): Payment = Payment()
    }
}

/** How a payment is made: by card on the server's page, in cash, or through Google Pay. */
enum class PaymentType { URL, CASH, MERCHANT }

/** The addresses a payment page returns to. */
data class UrlBack(val success: String? = null, val fail: String? = null)
