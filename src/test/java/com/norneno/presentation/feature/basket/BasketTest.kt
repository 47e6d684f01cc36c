/*
 * Has a guest add two pizzas to the basket and checks its rows and footer texts as counts change,
 * pickup is chosen, a wrong and then a right promo code are tried, and checkout sends the guest to
 * login. The helpers are getters and functions, so each read finds the current fragment's views
 * anew. Every bonus figure is 5% of the goods after discounts, rounded down: 970 gives 48 and 1278
 * gives 63.
 */
package com.norneno.presentation.feature.basket

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.feature.basket.view.BasketFooterView
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** A guest's basket filled from the menu: counts and totals, pickup, promo codes, checkout. */
@RunWith(AndroidJUnit4::class)
class BasketTest : AppTest() {
    private val root get() = activity.getCurrentFragment()!!.requireView()
    /**
     * Only rows laid out as children are returned, and they come in screen order.
     */
    private fun rows(id: Int) = root.findViewById<RecyclerView>(id).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private val footer get() = rows(R.id.basket_recycler).filterIsInstance<BasketFooterView>().first()
    private fun footerTexts() = texts(footer).joinToString()
    private val margherita get() = rows(R.id.basket_recycler)[0]

    private fun tap(view: View, id: Int) = view.findViewById<View>(id).performClick().also { idle() }

    private fun applyCode(code: String) {
        footer.findViewById<EditText>(R.id.basket_promo_code_edit).setText(code)
        click("Apply", footer)
    }

    @Test
    fun guestChangesCountsPicksUpAppliesPromoCodeAndChecksOut() {
        launch()
        click("Pizza", root.findViewById(R.id.menu_recycler_view))
        listOf("Margherita", "Pepperoni").forEach { name ->
            click("Add to basket", rows(R.id.menu_recycler_view).filterIsInstance<FoodItemView>().first { texts(it)[0] == name })
        }
        // 450 + 520 = 970 for the goods, plus 150 delivery, makes 1120.
        click("Basket: 2 products, total 1120")
        assertEquals(listOf("Margherita", "25 cm, 450 g", "450", "1"), texts(margherita))
        assertEquals(listOf("Pepperoni", "25 cm, 480 g", "520", "1"), texts(rows(R.id.basket_recycler)[1]))
        assertEquals("Apply, Sum, 970, Pickup, Delivery, 150, Bonuses for the order, Sign up\nto get them, 48 ₽, Total, 1120", footerTexts())

        // free delivery from 1500
        repeat(2) { tap(margherita, R.id.counterPlusHorizontalContainer) }
        // Three Margheritas cost 1350, and with 520 the sum is 1870, over 1500, so delivery is
        // free.
        assertEquals(listOf("1350", "3"), texts(margherita).takeLast(2))
        assertEquals("Apply, Sum, 1870, Pickup, Delivery, Free, Bonuses for the order, Sign up\nto get them, 93 ₽, Total, 1870", footerTexts())
        tap(margherita, R.id.counterMinusHorizontalContainer)
        assertEquals(listOf("900", "2"), texts(margherita).takeLast(2))

        // pickup: no delivery, 10% off
        tap(footer, R.id.footer_basket_pickup_switch)
        // Pickup drops delivery and takes 10% off: 142 from 1420 leaves 1278.
        assertEquals("Apply, Sum, 1420, Pickup, Discount, 142, Bonuses for the order, Sign up\nto get them, 63 ₽, Total, 1278", footerTexts())

        // Apply is disabled while the promo code field is empty.
        assertFalse(footer.findViewById<View>(R.id.basket_promo_code_apply).isEnabled)
        applyCode("WRONG")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("There is no promo code WRONG", dialog.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        dialog.dismiss()
        applyCode("SALE10")
        // SALE10 adds its own 142 to the pickup 142, making 284, and 1420 minus 284 is 1136. Once
        // a code is applied, Apply no longer appears among the footer texts.
        assertEquals("Sum, 1420, Pickup, Discount, 284, Bonuses for the order, Sign up\nto get them, 56 ₽, Total, 1136", footerTexts())

        click("Checkout")
        // A guest's checkout leads to the login fragment.
        assertEquals("login", activity.getCurrentFragment()?.tag)
    }
}
