package com.norneno.domain.managers

import app.core.data.config.AppConfig
import app.core.data.session.AuthState
import com.norneno.data.dto.settings.discountOn
import com.norneno.domain.Basket
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong

/** The basket's money: sum, bonuses payable and accrued, delivery cost and total, by the settings' rules. */
object BonusCalculator {
    /** The foods with their modifiers. */
    fun sum(basket: Basket): Double = round(basket.items.sumOf { it.price * it.count })

    /** What the basket costs with the bonuses it pays with. */
    fun calculateCost(basket: Basket): Double = total(basket, basket.getBonusesToPay())

    /** At most the client's balance, and at most the settings' share of the discounted sum. */
    fun bonusToPay(basket: Basket): Double {
        // When bonuses are off or missing, nothing may be paid with them.
        val settings = AppConfig.getBonusesSettings()?.takeIf { it.enabled } ?: return 0.0
        val percent = settings.ruleSettings?.maxWithdrawPercent ?: 0.0
        val balance = AuthState.client?.balance ?: 0.0
        // For example, balance 500, discounted sum 1200 and 30 percent give min(500, 360) = 360.
        // floor keeps whole bonuses, so 359.7 becomes 359.
        return floor(min(balance, paid(basket, 0.0) * percent / 100))
    }

    /** Bonuses the order earns: the accrual percent of what is paid in money for the foods. */
    fun bonusesReturnFromOrder(basket: Basket, bonusesUsed: Double): Double {
        val settings = AppConfig.getBonusesSettings()?.takeIf { it.enabled } ?: return 0.0
        // For example, 900 paid in money at 5 percent accrues 45. Delivery earns nothing.
        return floor(paid(basket, bonusesUsed) * (settings.ruleSettings?.accrual?.percent ?: 0.0) / 100)
    }

    /** Nothing for pickup; else the settings' cost, unless what is paid for the foods reaches the free-delivery sum. */
    fun deliveryCost(basket: Basket, bonusesUsed: Double): Double = deliveryFor(basket, paid(basket, bonusesUsed))

    fun total(basket: Basket, bonusesUsed: Double): Double = paid(basket, bonusesUsed).let { it + deliveryFor(basket, it) }

    private fun deliveryFor(basket: Basket, paid: Double): Double {
        val delivery = AppConfig.regionalSettings()?.deliverySettings
        if (delivery == null || basket.isPickup() || !DeliveryModeHelper.isDeliveryMode()) return 0.0
        // freeFrom 0 never makes delivery free. Bonuses lower what is paid, so 1100 less 200
        // bonuses falls short of a 1000 threshold.
        return if (delivery.freeFrom > 0 && paid >= delivery.freeFrom) 0.0 else delivery.cost
    }

    /**
     * Never below 0, even when the discount and bonuses exceed the sum.
     */
    private fun paid(basket: Basket, bonusesUsed: Double) =
        max(0.0, sum(basket) - DiscountCalculator.discount(basket) - bonusesUsed)

    /**
     * Rounds to cents, for example 3 × 33.333 = 99.999 becomes 100.0.
     */
    internal fun round(value: Double): Double = (value * 100).roundToLong() / 100.0
}

/** The basket's discount: its promo codes' percent of the sum, and for pickup the settings' pickup discount. */
object DiscountCalculator {
    fun discount(basket: Basket): Double {
        val sum = BonusCalculator.sum(basket)
        // The percents of all codes add up, so 10 and 5 on 2000 give 300.
        val promo = sum * basket.appliedPromoCodes().sumOf { it.percent } / 100
        val pickupDiscount = AppConfig.regionalSettings()?.pickupSettings?.takeIf { basket.isPickup() }.discountOn(sum)
        // The cap keeps the discount from exceeding the sum.
        return BonusCalculator.round(min(sum, promo + pickupDiscount))
    }
}
