package com.norneno.data.dto.settings

import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.TextData
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.payment.Payment

/** The shop's settings as the server sends them at start. */
data class Settings(
    val title: String? = null,
    /** The shop's section (branch) id. */
    val section: String = "",
    /** Catalogue only: nothing can be ordered. */
    val catalogOnly: Boolean = false,
    val bottomNavigation: Boolean = false,
    val placeholderUrl: String? = null,
    val actionTextStyle: String? = null,
    val pickupMode: PickupMode? = null,
    val showDeliveryFee: Boolean = true,
    val theme: ThemeSettings? = null,
    val district: District? = null,
    val currency: Currency? = null,
    val bonuses: BonusesSettings? = null,
    val regional: RegionalSettings? = null
)

/** The look the shop chose; colours as #RRGGBB. */
data class ThemeSettings(
    val logoImage: String? = null,
    val backgroundImage: String? = null,
    val radiusBlur: Int? = null,
    val primaryColor: String? = null,
    val mainTextColor: String? = null
)

/** The shop's town or district. */
data class District(val name: String? = null, val phone: String? = null, val supportMainFeatures: Boolean = true)

/** The country's money and phone number format. */
data class Currency(val symbol: String = "", val code: String? = null, val phoneMask: String? = null)

/** Delivery, pickup, payments, checkout fields, pre-orders and working hours of the region. */
data class RegionalSettings(
    val deliverySettings: DeliverySettings? = null,
    val pickupSettings: PickupSettings? = null,
    val payments: List<Payment>? = null,
    val fields: List<TextData>? = null,
    val preOrderSettings: PreOrderSettings? = null,
    /** Working hours, Monday first. */
    val days: List<TimePeriod>? = null,
    val info: Info? = null
)

/** Delivery terms: time, minimal order, cost and the sum from which it is free (0 = never). */
data class DeliverySettings(val minutes: Int = 0, val minSum: Double = 0.0, val cost: Double = 0.0, val freeFrom: Double = 0.0)

/** Pickup terms: points, minimal order and the pickup discount. */
data class PickupSettings(
    val enabled: Boolean? = null,
    val minSum: Double? = null,
    val discount: Double? = null,
    val discountType: DiscountType? = null,
    val addresses: List<PickupAddress>? = null
)

/** Orders for a later time: whether offered, only within working hours, required, skippable. */
data class PreOrderSettings(
    val enabled: Boolean? = null,
    val onlyWork: Boolean? = null,
    val required: Boolean? = null,
    val canSkipTime: Boolean? = null,
    /** Delivery takes no pre-orders (only pickup does). */
    val deliveryDisabled: Boolean? = null,
    /** Earliest time from now, and how many days ahead. */
    val minMinutes: Int? = null,
    val maxDays: Int? = null
)

/** Extra options of the region. */
data class Info(val options: Options? = null)

/** Feature switches of the region. */
data class Options(val isSupportFeedback: Boolean? = null)

/** The bonus programme. */
data class BonusesSettings(val enabled: Boolean = false, val hideAccrual: Boolean? = null, val ruleSettings: RuleSettings? = null)

/** How bonuses are accrued and spent. */
data class RuleSettings(
    val accrual: Accrual? = null,
    /** At most this percent of an order may be paid with bonuses. */
    val maxWithdrawPercent: Double? = null
)

/** Bonus accrual: percent of an order, also when paying with bonuses, sign-up gift, referrals. */
data class Accrual(
    val percent: Double? = null,
    val withWithdraw: Boolean? = null,
    val registrationBalance: Double? = null,
    val referral: Referral? = null
)

/** Referral bonuses: for the inviter, for the invited, and the inviter's percent of orders. */
data class Referral(val inviter: Double? = null, val invited: Double? = null, val percent: Double? = null)

/**
 * Null settings or a null flag count as off.
 */
fun PreOrderSettings?.isEnable(): Boolean = this?.enabled == true

/**
 * Null settings or a null flag count as false, so pre-orders are not limited to working hours.
 */
fun PreOrderSettings?.isOnlyWork(): Boolean = this?.onlyWork == true

/**
 * Null settings or a null enabled flag mean pickup is off.
 */
fun PickupSettings?.isEnabled(): Boolean = this?.enabled == true

/** The pickup discount on sum: the settings' percent of it, or their amount; none without settings. */
fun PickupSettings?.discountOn(sum: Double): Double = when (this?.discountType) {
    // For example, 10 percent of 1500 gives 150. A null discount gives 0.
    DiscountType.PERCENT -> sum * (discount ?: 0.0) / 100
    // A fixed amount whatever the sum. DiscountCalculator caps the whole discount at the sum.
    DiscountType.AMOUNT -> discount ?: 0.0
    // With no settings or no discount type there is no pickup discount.
    null -> 0.0
}
