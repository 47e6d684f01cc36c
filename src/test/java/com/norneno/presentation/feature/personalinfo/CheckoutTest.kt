/*
 * Walks a signed-in client through two checkouts against the stub shop. The regional hours are set
 * for every day so the time check has a known answer. The client signs in through two AuthRequest
 * calls and a login event, and an item goes from the menu to the checkout form. The first order is
 * a delivery sent after the form's validation, payment picker and time picker are exercised, and
 * the orders helper then reads the history straight from the server. The second order is a pickup
 * that reuses the saved contacts, changes the point, and ends by opening a card payment page.
 */
package com.norneno.presentation.feature.personalinfo

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.common.events.LoginEvents
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.response.ListResponse
import com.norneno.domain.App
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.request.AuthRequest
import com.norneno.domain.request.OrderHistoryRequest
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.navigation.ProfileScreens
import com.norneno.presentation.base.view.wheelPicker.TimeWheelPicker
import com.norneno.presentation.base.view.wheelPicker.WheelPicker
import com.norneno.presentation.feature.auth.view.AuthType
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A signed-in client's checkout: the form, payments, time, pickup point, a cash order and one paid by card. */
@RunWith(AndroidJUnit4::class)
class CheckoutTest : AppTest() {
    /**
     * These getters read the current component and the bottom dialog currently shown. The dialog
     * getter throws if none is showing.
     */
    private val basket get() = App.instance().appComponent().basket
    private val controller get() = App.instance().appComponent().norneNoController
    private val dialog get() = (activity.supportFragmentManager.findFragmentByTag("BottomDialog") as BottomDialog).requireView()

    /**
     * Returns the latest dialog's message and dismisses that dialog before the test goes on.
     */
    private fun message(): String = ShadowDialog.getLatestDialog().run {
        findViewById<TextView>(android.R.id.message).text.toString().also { dismiss() }
    }

    /**
     * Opens the payment row's picker, sets the wheel without animation, and confirms the choice.
     * position indexes the methods in the picker's order.
     */
    private fun pay(row: String, position: Int) {
        click(row, screen)
        dialog.findViewById<WheelPicker>(R.id.picker_wheel).setSelectedItemPosition(position, false)
        dialog.findViewById<View>(R.id.picker_select).performClick()
    }

    /** Picks tomorrow at hour o'clock on the time row's picker and applies it. */
    private fun pickTime(row: String, hour: Int) {
        click(row, screen)
        dialog.findViewById<WheelPicker>(R.id.personal_info_date_wheel_picker).setSelectedItemPosition(1, false)
        dialog.findViewById<TimeWheelPicker>(R.id.personal_info_time_wheel_picker).selectTime(hour, 0)
        // OK applies the pick. If the time is rejected, a message dialog appears and the picker
        // stays open.
        click("OK", dialog)
    }

    /**
     * Asks the server for the first ten orders, bypassing the UI. The list stays empty if the
     * request fails, since only onSuccess sets it.
     */
    private fun orders(): List<Order> {
        val handler = DefaultResponseHandler<ListResponse<Order>>()
        var orders = emptyList<Order>()
        handler.onSuccess { orders = it.data }
        controller.executeRequest(OrderHistoryRequest(0, 10), handler)
        idle()
        return orders
    }

    @Test
    fun clientSendsACashOrderThenPicksUpAndPaysByCard() {
        // The shop is open every day from 10:00 to 22:00, so 3 o'clock is rejected and 12 o'clock
        // is accepted.
        shop.settings = shop.settings.copy(regional = shop.settings.regional!!.copy(days = List(7) { TimePeriod("10:00", "22:00") }))
        launch()
        val dto = AuthDto().apply { phone = "+79001234567"; type = AuthType.SMS }
        // The first pass sends only the phone. The stub then has a code for it, and the second
        // pass sends that code.
        repeat(2) {
            controller.executeRequest(AuthRequest(dto), DefaultResponseHandler())
            idle()
            dto.code = shop.codeFor("+79001234567")
        }
        LoginEvents.onLoginSelected()
        val menu = screen.findViewById<RecyclerView>(R.id.menu_recycler_view)
        click("Pizza", menu)
        // Takes the second attached food card, which the order check below shows to be Pepperoni.
        click("Add to basket", (0 until menu.childCount).map(menu::getChildAt).filterIsInstance<FoodItemView>()[1])
        screen.findViewById<View>(R.id.custom_menu_basket_button).performClick().also { idle() }
        click("Checkout")
        // The delivery form for a client with no saved values: required fields carry a star, and
        // cash is preselected, so Change from is shown.
        assertEquals(listOf("Checkout", "Contacts", "Name*", "Phone*", "Comment", "Delivery address", "Choose an address", "Street*",
            "House*", "Flat", "Recipient", "Recipient's phone", "Time and payment", "Deliver at", "Payment*", "Cash to the courier",
            "Change from", "Send the order"), texts(screen))

        // Sending with empty fields stops at the first missing required field.
        click("Send the order", screen)
        assertEquals("Fill in “Name”", message())
        // The first five edit texts are destructured: name, phone, comment (skipped), street and
        // house.
        val (name, phone, _, street, house) = edits()
        name.setText("Anna")
        "9001234567".forEach { phone.append(it.toString()) }
        street.setText("Baumana St")
        house.setText("12")
        // Index 1 replaces cash with a method that hides Change from. Choosing index 0 from that
        // row brings cash back, and Change from with it.
        pay("Cash to the courier", 1)
        assertFalse("Change from" in texts(screen))
        pay("Card online", 0)
        assertTrue("Change from" in texts(screen))

        // Hour 3 falls outside 10:00–22:00, so the message gives that day's hours.
        pickTime("Deliver at", 3)
        assertEquals("We are closed at that time. Hours that day: 10:00 - 22:00", message())
        // The picker is still open after the rejection, so 12:00 is set on it directly.
        dialog.findViewById<TimeWheelPicker>(R.id.personal_info_time_wheel_picker).selectTime(12, 0)
        click("OK", dialog)
        assertTrue(texts(screen).any { it.endsWith(" 12:00") })

        // Kept so the same food can be put back for the second order, since sending empties the
        // basket.
        val pepperoni = basket.items[0].food
        click("Send the order", screen)
        assertTrue(basket.isEmpty())
        assertEquals("orderHistory", activity.getCurrentFragment()?.tag)
        val order = orders().single()
        assertEquals(listOf("Pepperoni - 25 cm"), order.cartOrder.items.map { it.name })
        // The saved fields hold the phone in international form.
        assertEquals(listOf("Anna", "+79001234567", "Baumana St", "12"), order.fields!!.map { it.value })

        // pickup: the saved values come back; the second point is chosen on its screen; paid by card
        basket.add(pepperoni)
        // The basket is switched to pickup before the basket screen is opened through the router.
        basket.setPickup(true, true)
        activity.router.navigateTo(ProfileScreens.basket())
        idle()
        click("Checkout")
        // Name and phone come back from the first order, the phone now formatted. The first pickup
        // point and Cash at the point are preselected.
        assertTrue(texts(screen).containsAll(listOf("Anna", "+7 (900) 123-45-67", "Oven on Baumana, Baumana St, 12", "Cash at the point")))
        // The point row opens a screen with a map. Its entries show name and address on two lines,
        // while the row joins them with a comma.
        click("Oven on Baumana, Baumana St, 12", screen)
        assertTrue(screen.findViewById<View>(R.id.pickupAddressesMap).isShown)
        click("Oven on Pushkina\nPushkina St, 5", screen)
        assertTrue("Oven on Pushkina, Pushkina St, 5" in texts(screen))
        pickTime("Ready at", 12)
        // Index 1 of the pickup payments leads to the card payment page checked below.
        pay("Cash at the point", 1)
        click("Send the order", screen)
        assertEquals("Oven on Pushkina", orders()[0].pickupAddress?.name)
        // The payment page is opened as a URL ending in /pay/2.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("/pay/2"))
    }
}
