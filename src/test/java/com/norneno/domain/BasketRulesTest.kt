/*
 * Drives one basket through the settings set at the start and the client balance set halfway. In
 * order, it checks the merging of equal lines, sums, delivery, bonus payment and accrual, the
 * pickup discount and a promo code. Each step builds on the basket and the global state left by
 * the step before.
 */
package com.norneno.domain

import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.data.config.AppConfig
import app.core.data.session.AuthState
import com.norneno.data.dto.Client
import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.PromoCode
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.settings.Accrual
import com.norneno.data.dto.settings.BonusesSettings
import com.norneno.data.dto.settings.DeliverySettings
import com.norneno.data.dto.settings.PickupSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.RuleSettings
import com.norneno.data.dto.settings.Settings
import com.norneno.domain.managers.BonusCalculator
import com.norneno.domain.managers.DiscountCalculator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The basket's sums by the settings' rules. */
@RunWith(AndroidJUnit4::class)
class BasketRulesTest {
    @Test
    fun sumDeliveryBonusesPickupAndPromo() {
        AppConfig.update(Settings(
            bonuses = BonusesSettings(true, ruleSettings = RuleSettings(Accrual(percent = 5.0), maxWithdrawPercent = 30.0)),
            regional = RegionalSettings(DeliverySettings(cost = 150.0, freeFrom = 1500.0),
                PickupSettings(true, discount = 10.0, discountType = DiscountType.PERCENT))
        ))
        // Olives cost 50 on parameter 12 instead of their base 40, so each large line counts 640.
        val olives = Modifier(2, "Olives", 40.0, parameterPrices = mapOf("12" to 50.0))
        val large = FoodParameter(12, price = 590.0, modifiers = listOf(CategoryModifiers(modifiers = listOf(olives))))
        val small = FoodParameter(11, price = 450.0)
        val pizza = Food(1, "Margherita", parameters = listOf(small, large))
        val basket = Basket()
        basket.add(pizza, large, listOf(olives.copy(count = 1)))
        // Same food, parameter and modifiers as the first add, so the existing line becomes count
        // 2 instead of a new line being added.
        basket.add(pizza, large, listOf(olives.copy(count = 1)))
        basket.add(pizza, small, listOf(olives))
        assertEquals(listOf(2, 1), basket.items.map { it.count })
        assertEquals(2, basket.countForParameter(12))

        // 2 x (590 + 50) + 450: free delivery from 1500
        assertEquals(1730.0, BonusCalculator.sum(basket), 0.0)
        // 1730 reaches freeFrom 1500, so delivery is free.
        assertEquals(0.0, BonusCalculator.deliveryCost(basket, 0.0), 0.0)
        basket.remove(pizza, small)
        // Without the small line the sum is 1280, now below 1500, plus 150 delivery.
        assertEquals(1430.0, BonusCalculator.total(basket, 0.0), 0.0)

        // at most 30% of 1280 and at most the balance; accrual 5% of what is paid
        assertEquals(0.0, BonusCalculator.bonusToPay(basket), 0.0)
        AuthState.client = Client(balance = 1000.0)
        // 30% of 1280 is 384, under the balance of 1000; the total is 1280 - 384 + 150 = 1046.
        assertEquals(384.0, BonusCalculator.bonusToPay(basket), 0.0)
        assertEquals(1046.0, BonusCalculator.total(basket, 384.0), 0.0)
        // 5% of the 896 paid is 44.8, which the test expects as 44.
        assertEquals(44.0, BonusCalculator.bonusesReturnFromOrder(basket, 384.0), 0.0)

        // pickup: 10% off and no delivery; a promo code adds its percent
        basket.setPickup(true, true)
        // 1280 less 10% for pickup, with no delivery cost.
        assertEquals(1152.0, BonusCalculator.total(basket, 0.0), 0.0)
        basket.applyPromoCode(PromoCode("SALE10", 10.0))
        // The 10% pickup and 10% promo discounts together give 20% of 1280 = 256, leaving 1024.
        assertEquals(256.0, DiscountCalculator.discount(basket), 0.0)
        assertEquals(1024.0, BonusCalculator.total(basket, 0.0), 0.0)
    }
}
