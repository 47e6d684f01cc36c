package com.norneno.data.dto

import androidx.annotation.StringRes
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.textdata.TextDataModelName
import java.util.Date

/** The signed-in client as the server keeps it. */
data class Client(
    val userId: String? = null,
    val phone: String? = null,
    val name: String? = null,
    /** ISO date, yyyy-MM-dd. */
    val dateOfBirth: String? = null,
    val gender: Gender? = null,
    val balance: Double? = null,
    val promoCode: String? = null
)

/** A client's gender, with its display text. */
enum class Gender(@StringRes val hintRes: Int) {
    MALE(R.string.gender_male),
    FEMALE(R.string.gender_female)
}

/** Which baskets a payment fits. */
enum class DeliveryMethod { PICKUP, COURIER, ALL }

/** How a discount amount is meant. */
enum class DiscountType { PERCENT, AMOUNT }

/** What the shop offers: pickup only, delivery only, or both. */
enum class PickupMode { PICKUP, DELIVERY, ALL }

/** Fields a sign-in still needs (a new client registers), with the values the server knows. */
data class FieldError(val name: String? = null, val dateOfBirth: String? = null)

/** A message from the shop to its clients. */
data class Notification(val title: String? = null, val message: String? = null, val date: Date? = null)

/** A promo code the server accepted, with its discount in percent of the basket sum. */
data class PromoCode(val code: String = "", val percent: Double = 0.0)

/** A point where orders are picked up. */
data class PickupAddress(
    val id: Int = 0,
    val name: String = "",
    val address: String = "",
    val latitude: Float? = null,
    val longitude: Float? = null
) {
    /**
     * This is never null. Empty parts still give the comma: name "A", address "" gives "A, ".
     */
    fun getShowingPickupAddress(): String? = "$name, $address"
}

/** One form field the server asks for (name = TextDataModelName), in its group. */
data class TextData(
    val name: String = "",
    val required: Boolean = false,
    val fields: PersonalFields? = null,
    val value: String? = null
)

/** The groups form fields fall into. */
enum class PersonalFields(@StringRes private val description: Int) {
    /**
     * Declaration order is the order the details screen sorts groups in.
     */
    ADDRESS(R.string.fields_address),
    PREPAYMENT(R.string.fields_prepayment),
    ADDITIONAL(R.string.fields_additional),
    RECIPIENT(R.string.fields_recipient),
    BASKET(R.string.fields_basket),
    HISTORY_OPERATION(R.string.fields_history_operation);

    /** The group's title; the recipient group reads "About you" when nobody else receives the order. */
    @StringRes
    fun getDescription(noRecipient: Boolean = false): Int =
        if (noRecipient && this == RECIPIENT) R.string.fields_recipient_self else description
}

/** The checkout form's values saved between orders, and the payment chosen last. */
class User(var paymentTypeId: String? = null, private val data: MutableMap<String, String> = mutableMapOf()) {
    /**
     * Keys are the TextDataModelName's toString, the same in getData and setData.
     */
    fun getData(name: TextDataModelName): String? = data[name.toString()]

    fun setData(name: TextDataModelName, value: String) {
        data[name.toString()] = value
    }
}
