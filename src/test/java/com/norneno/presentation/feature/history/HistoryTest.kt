/*
 * Tests the order history screen from start to end against the stub shop. A new client signs up
 * through two AuthRequest calls. Three orders are then created, each with the shop clock set back
 * so that it gets its own creation time, and the history is opened from the drawer. The newest
 * order's row carries a live countdown, a courier map toggle and a route action, while the older
 * rows show their final status and totals. Tapping an order number opens its details, and
 * repeating that order must refill the basket with the same foods, parameters, modifiers and
 * counts.
 */
package com.norneno.presentation.feature.history

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.NorneNo.KazanKamin.R
import com.google.gson.JsonParser
import com.norneno.data.dto.auth.AuthDto
import com.norneno.domain.App
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.request.AuthRequest
import com.norneno.domain.request.CreateOrderRequest
import com.norneno.domain.request.Request
import com.norneno.presentation.base.view.wheelPicker.DatePattern
import com.norneno.presentation.feature.basket.BasketFragment
import com.norneno.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A new client's orders in the history: rows, countdown, courier map, route, details, repeat into the basket. */
@RunWith(AndroidJUnit4::class)
class HistoryTest : AppTest() {
    /**
     * Read once, so the orders' ages, the expected dates and the ordered-at time all refer to the
     * same moment.
     */
    private val now = System.currentTimeMillis()

    /**
     * Sends the request through the app's controller with a plain handler and then idles, so the
     * stub's reply is handled before the next step. The result itself is not inspected.
     */
    private fun send(request: Request<*>) {
        App.instance().appComponent().norneNoController.executeRequest(request, DefaultResponseHandler())
        idle()
    }

    /** An order the server got secondsAgo: items as "foodId/parameterId/count[/modifierId...]", then the other fields. */
    private fun order(secondsAgo: Int, items: String, rest: String) {
        // Every order sent after this gets a server time secondsAgo before now. For example, 1200
        // gives now minus 1,200,000 ms, which is twenty minutes earlier.
        shop.clock = { now - secondsAgo * 1000L }
        // Items are separated by spaces and joined with commas. For example, "1/11/2/1001/1004"
        // splits into food 1, parameter 11 and count 2, and the two trailing ids become modifiers
        // with count 1 each.
        val lines = items.split(" ").map { it.split("/") }.joinToString { line ->
            """{"foodId": ${line[0]}, "parameterId": ${line[1]}, "count": ${line[2]},
                "modifiers": [${line.drop(3).joinToString { """{"id": $it, "count": 1}""" }}]}"""
        }
        // rest is spliced in raw after the items, so it must be valid JSON object members without
        // the braces.
        send(CreateOrderRequest(JsonParser.parseString("""{"items": [$lines], $rest}""").asJsonObject))
    }

    @Test
    fun ordersListedWithCountdownMapRouteThenDetailsAndRepeat() {
        val dto = AuthDto().apply { phone = "+79005550011" }
        // The first request carries only the phone. The stub then has a code for that phone, which
        // is sent with the name in the second request to finish signing up.
        send(AuthRequest(dto))
        dto.code = shop.codeFor("+79005550011")
        dto.name = "Oleg"
        send(AuthRequest(dto))
        order(1200, "3/31/2", """"paymentId": "card", "fields": {"ADDRESS_STREET": "Lenina", "ADDRESS_HOUSE": "5"}""")
        order(600, "1/11/2/1001/1004 4/41/1", """"pickup": true, "pickupAddressId": 1, "paymentId": "cash_point",
            "promoCodes": ["SALE10"], "fields": {"CLIENT_NAME": "Oleg", "ORDER_COMMENT": "Ring"}""")
        // The newest of the three orders, so its row comes first and is the one still in progress.
        order(210, "2/22/1", """"paymentId": "cash", "fields": {"ADDRESS_STREET": "Pushkina", "ADDRESS_HOUSE": "7"}""")
        // Put back to now, so server times after this point are no longer shifted.
        shop.clock = { now }
        launch()
        fromDrawer("Order history")
        val history = activity.getCurrentFragment()!!.requireView()
        // Kept for the comparisons below. Its exact value depends on when the test runs, so it is
        // only checked by pattern.
        val timer = history.findViewById<TextView>(R.id.history_item_timer).text.toString()
        // Formats the day an order was made with the app's localized pattern. For example,
        // day(600) is the date ten minutes before now.
        val day = { secondsAgo: Int -> SimpleDateFormat(DatePattern.dateLocalizationPattern, Locale.getDefault()).format(Date(now - secondsAgo * 1000L)) }
        // Before scrolling, the texts cover the newest order's row (countdown, ordered-at time,
        // status, courier action) and the second order's row (number, Done, pickup point, total
        // 1200, Route).
        assertEquals(listOf("Order history", "Delivered in", timer, "Ordered at " + SimpleDateFormat("HH:mm").format(Date(now - 210_000)),
            "Status: On the way", "Show the courier", "N-1001", "Done", day(600), "Pickup: Oven on Baumana, Baumana St, 12", "1200", "Route"),
            texts(history))
        // Only the shape is checked: minutes 00 or 01, then seconds from 00 to 59.
        assertTrue(timer.matches(Regex("0[01]:[0-5]\\d")))
        // single() fails if more than one view carries Done, so only the second order's status may
        // be in view here.
        val status = ArrayList<View>().also { history.findViewsWithText(it, "Done", View.FIND_VIEWS_WITH_TEXT) }.single()
        // The status badge is tinted by multiplying its background with the done status colour.
        assertEquals(PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.status_done), PorterDuff.Mode.MULTIPLY),
            status.background.colorFilter)

        val map = history.findViewById<View>(R.id.history_item_location_map_wrapper)
        click("Show the courier", history)
        // Once the courier is shown, the map wrapper has a height and the action's label turns to
        // Hide the map.
        assertEquals(listOf("Hide the map", true), listOf(texts(history).last(), map.height > 0))
        // Both values are zero-padded mm:ss, so a lexically smaller string means less time left:
        // the countdown has moved on since it was first read.
        assertTrue(history.findViewById<TextView>(R.id.history_item_timer).text.toString() < timer)
        click("Hide the map", history)
        // Hiding the map collapses the wrapper back to zero height and restores the action's label
        // at its earlier place.
        assertEquals(listOf("Show the courier", 0), listOf(texts(history)[5], map.height))
        click("Route", history)
        // Route starts an activity for a geo: URI.
        assertEquals("geo", shadowOf(activity).nextStartedActivity.data?.scheme)
        // Scrolling to adapter position 2 brings the oldest order into view, and the idle that
        // follows lets the layout happen.
        history.findViewById<RecyclerView>(R.id.history_list).scrollToPosition(2)
        idle()
        // The delivery order from 1200 seconds ago, with its street and house joined by a comma
        // and a total of 1130.
        assertEquals(listOf("N-1000", "Done", day(1200), "Delivery: Lenina, 5", "1130"), texts(history).takeLast(5))

        click("N-1001", history)
        val details = activity.getCurrentFragment()!!.requireView()
        // The pickup order's details: item lines with their options and sale, the promo and pickup
        // discounts, total 1200 and bonuses earned, then the status history starting with Not
        // processed.
        assertEquals(listOf("Order details", "Write feedback", "Repeat the order", "Contacts", "Name", "Oleg", "Comment", "Ring", "Order",
            "Margherita", "25 cm", "Options:", "1. Cheese x1\n2. Thick x1", "1080", "California", "8 pcs", "Sale: -40 ₽", "420", "Lemonade",
            "0.5 l", "Present", "Discount", "10.0%", "Pickup discount", "10.0%", "Total", "1200", "Bonuses earned", "60", "Order history",
            "Not processed"), texts(details).take(31))
        // Index 31 holds the time of Not processed. From index 32 on, status names and times
        // alternate, so the even positions are the names.
        assertEquals(listOf("Accepted", "Cooking", "Ready", "Done"), texts(details).drop(32).filterIndexed { i, _ -> i % 2 == 0 })

        click("Repeat the order", details)
        assertTrue(activity.getCurrentFragment() is BasketFragment)
        // Repeating restores both lines: food 1 with parameter 11, modifiers 1001 and 1004 once
        // each, count 2; and food 4 with parameter 41, no modifiers, count 1.
        assertEquals(listOf(listOf(1, 11, listOf(1001 to 1, 1004 to 1), 2), listOf(4, 41, emptyList<Any>(), 1)),
            App.instance().appComponent().basket.items.map { listOf(it.food.id, it.parameter.id, it.modifiers.map { m -> m.id to m.count }, it.count) })
    }
}
