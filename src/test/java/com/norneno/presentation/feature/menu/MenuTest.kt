/*
 * Tests the menu screen against the stub shop. The long test opens Pizza, switches a food's size
 * to reveal a discounted price, adds the food and changes its count while watching the basket
 * button, and toggles it as a favourite. It then stops and restarts the stub server to see the
 * error view and its recovery by pull-to-refresh, and searches by text and then by label. The card
 * and tap helpers find a food among the list's attached children by its first text, so only cards
 * that are laid out can be used. The second test checks that the catalog-only setting removes the
 * basket button and the room kept for it.
 */
package com.norneno.presentation.feature.menu

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.NorneNo.KazanKamin.R
import com.norneno.domain.App
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.stub.server.ShopServer
import com.norneno.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The menu against the stub shop: categories, a food's prices, the basket, favourites, refresh and error, search. */
@RunWith(AndroidJUnit4::class)
class MenuTest : AppTest() {
    /**
     * These are getters, not stored values, so they follow whatever fragment is shown after each
     * launch or navigation.
     */
    private val root get() = activity.getCurrentFragment()!!.requireView()
    private val list get() = root.findViewById<RecyclerView>(R.id.menu_recycler_view)

    /**
     * Looks only at attached children. first throws if no card has that name as its first text.
     */
    private fun card(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .filterIsInstance<FoodItemView>().first { texts(it).firstOrNull() == name }

    /**
     * Clicks a view inside the named card by id, then idles so the change shows before the next
     * assertion.
     */
    private fun tap(name: String, id: Int) {
        card(name).findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun menuSellsSearchesAndRefreshes() {
        launch()
        // Before a category is opened, the list shows only the category names.
        assertEquals(listOf("Pizza", "Rolls", "Drinks"), texts(list))
        assertEquals("10% off", texts(root.findViewById(R.id.menu_special_offers))[2])

        click("Pizza", list)
        assertEquals(listOf("Margherita", "Tomatoes, mozzarella, basil", "Vegetarian", "Hit", "25 cm", "30 cm", "Options", "450",
            "Add to basket"), texts(card("Margherita")))
        click("30 cm", card("Margherita"))
        // With 30 cm chosen, the card's eighth and ninth texts are the current price 590 and the
        // old price 650.
        assertEquals(listOf("590", "650"), texts(card("Margherita")).subList(7, 9))
        val oldPrice = card("Margherita").findViewById<TextView>(R.id.food_item_menu_old_price)
        // The old price is struck through via the paint flag.
        assertTrue(oldPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)

        val basketButton = root.findViewById<View>(R.id.menu_basket_button)
        click("Add to basket", card("Margherita"))
        tap("Margherita", R.id.counterPlusHorizontalContainer)
        // Once the food is in the basket, the card's last text is its counter, and plus raises it
        // from 1 to 2.
        assertEquals("2", texts(card("Margherita")).last())
        // 2 x 590 and the delivery of 150
        assertEquals(listOf("Basket: 2 products, total 1330"), texts(basketButton))
        // Two minus taps take the count from 2 to 0. The card shows its add button again and the
        // basket button is hidden.
        repeat(2) { tap("Margherita", R.id.counterMinusHorizontalContainer) }
        assertEquals("Add to basket", texts(card("Margherita")).last())
        assertFalse(basketButton.isShown)

        val favorites = App.instance().appComponent().favoriteRepository
        // The test treats this food as id 1. Each tap on the heart toggles it in the favourites
        // repository.
        tap("Margherita", R.id.food_item_favorite)
        assertTrue(favorites.isFavorite(1))
        tap("Margherita", R.id.food_item_favorite)
        assertFalse(favorites.isFavorite(1))

        // With the stub server stopped, pull-to-refresh fails and the error view replaces the
        // list.
        ShopServer.stop()
        pull(root.findViewById(R.id.menu_refresh))
        val error = root.findViewById<View>(R.id.error_loading)
        assertEquals(listOf(true, false), listOf(error.isShown, list.isShown))
        // The restarted server is stored back in shop, so later steps use the running instance.
        shop = ShopServer.start()
        pull(root.findViewById(R.id.menu_refresh))
        assertEquals(listOf(false, "Pizza"), listOf(error.isShown, texts(list)[0]))

        val actions = root.findViewById<ViewGroup>(R.id.toolbarContainer)
        (0 until actions.childCount).map { actions.getChildAt(it) }.filterIsInstance<ImageView>()
            .first { shadowOf(it.drawable).createdFromResId == R.drawable.ic_action_search }.performClick()
        idle()
        val search = root.findViewById<EditText>(R.id.search_edit)
        search.setText("Ma")
        idle()
        // "Ma" matches one food and "M" matches six items.
        assertEquals(listOf(1, "Margherita"), listOf(list.adapter!!.itemCount, texts(list)[0]))
        search.setText("M")
        idle()
        assertEquals(6, list.adapter!!.itemCount)
        // A label narrows the text search: M together with Spicy leaves one food.
        click("Spicy", root.findViewById(R.id.menu_search_labels))
        assertEquals(listOf(1, "Pepperoni"), listOf(list.adapter!!.itemCount, texts(list)[0]))
    }

    @Test
    fun catalogOnlyHidesTheBasketButtonAndTheRoomForIt() {
        launch()
        click("Pizza", list)
        click("Add to basket", card("Margherita"))
        // While the basket has an item, the list keeps bottom padding so its last rows can sit
        // above the basket button.
        assertTrue(list.paddingBottom > 0)
        shop.settings = shop.settings.copy(catalogOnly = true)
        // Launched again after the setting changes, the menu shows neither the button nor the
        // padding.
        launch()
        assertEquals(listOf(false, 0), listOf(root.findViewById<View>(R.id.menu_basket_button).isShown, list.paddingBottom))
    }
}
