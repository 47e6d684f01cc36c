/*
 * Checks the modifiers screen opened from a food's Options button. Each group is a child of the
 * groups container. The row helper finds a modifier by its first text, tap clicks a view in that
 * row one or more times, and total reads the add button's label, which carries the running price.
 * The first test works through a pick-one crust group, the modifier counters and the food's own
 * count. It then adds two variants and checks the basket. The second test opens options for
 * another food after leaving the menu and checks that this food's groups are shown.
 */
package com.norneno.presentation.feature.modifiers

import android.view.View
import android.view.ViewGroup
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.NorneNo.KazanKamin.R
import com.norneno.domain.App
import com.norneno.presentation.feature.modifiers.view.BaseModifierItemView
import com.norneno.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** A food's modifiers from the menu: pick-one, counter up to its maximum, free label, total, into the basket. */
@RunWith(AndroidJUnit4::class)
class ModifiersTest : AppTest() {
    private val root get() = activity.getCurrentFragment()!!.requireView()
    private val groups get() = root.findViewById<ViewGroup>(R.id.modifiers_groups)

    private fun row(name: String) = (0 until groups.childCount).map { groups.getChildAt(it) }
        .filterIsInstance<BaseModifierItemView>().first { texts(it)[0] == name }

    private fun tap(name: String, id: Int, times: Int = 1) = repeat(times) {
        row(name).findViewById<View>(id).performClick()
        idle()
    }

    private fun total() = texts(root.findViewById(R.id.modifiers_add))[0]

    @Test
    fun modifiersGoIntoTheBasket() {
        launch()
        click("Pizza", root)
        click("Options", root)
        // Counter rows show a price and a count starting at 0, and the zero-priced crust shows
        // Free.
        assertEquals(listOf("Extra toppings", "Cheese", "60", "0", "Olives", "40", "0", "Crust", "Thin", "Free", "Thick", "30"),
            texts(groups))
        // Thin starts selected, at the base price of 450.
        assertEquals(listOf(true, false, "Add to basket 450"), listOf(row("Thin").isSelected, row("Thick").isSelected, total()))
        click("Thick", groups)
        click("Thick", groups) // the crust's minimum keeps it
        // Thick adds 30: 450 + 30 = 480.
        assertEquals(listOf(false, true, "Add to basket 480"), listOf(row("Thin").isSelected, row("Thick").isSelected, total()))

        // After two taps each, cheese reaches 2 but olives stays at 1, so the olives' maximum is
        // 1. The total is 480 + 2×60 + 40 = 640.
        tap("Cheese", R.id.counterPlusHorizontalContainer, 2)
        tap("Olives", R.id.counterPlusHorizontalContainer, 2)
        assertEquals(listOf("2", "1", "Add to basket 640"), listOf(texts(row("Cheese")).last(), texts(row("Olives")).last(), total()))
        // One cheese less: 640 − 60 = 580.
        tap("Cheese", R.id.counterMinusHorizontalContainer)
        assertEquals(listOf("1", "Add to basket 580"), listOf(texts(row("Cheese")).last(), total()))
        // The food's own counter doubles the whole line, modifiers included: 2 × 580 = 1160.
        root.findViewById<View>(R.id.modifiers_food).findViewById<View>(R.id.counterPlusHorizontalContainer).performClick()
        assertEquals("Add to basket 1160", total())

        click("Add to basket 1160", root)
        // Opened again, the options start from the defaults (Thin crust only, 450).
        click("Options", root)
        click("Add to basket 450", root)
        val basket = App.instance().appComponent().basket
        // The two configurations stay separate basket lines, with counts 2 and 1.
        assertEquals(listOf(listOf("Cheese", "Olives", "Thick"), listOf("Thin")), basket.items.map { item -> item.modifiers.map { it.name } })
        assertEquals(listOf(2, 1), basket.items.map { it.count })
        // 3 products in all, and 1610 is 1160 plus 450.
        assertEquals(listOf("Basket: 3 products, total 1610"), texts(root.findViewById(R.id.menu_basket_button)))
    }

    @Test
    fun optionsOpenedAgainShowTheNewFood() {
        launch()
        click("Pizza", root)
        click("Options", root)
        // Leaves the menu and comes back, so the next Options is opened on a fresh visit.
        fromDrawer("Basket")
        fromDrawer("Menu")
        click("Pizza", root)
        // Several views may carry the name. The shown one is taken, and its ancestors are walked
        // up to the first whose texts include Options, which is its card.
        val pepperoni = ArrayList<View>().also { root.findViewsWithText(it, "Pepperoni", View.FIND_VIEWS_WITH_TEXT) }.first { it.isShown }
        click("Options", generateSequence(pepperoni) { it.parent as? View }.first { texts(it).contains("Options") })
        // The groups must be this food's, not those of the food whose options were opened first.
        assertEquals(listOf("Sauces", "Garlic", "30", "Barbecue", "30"), texts(groups).take(5))
        // The price is the last word of the add button's label.
        val price = { total().substringAfterLast(' ').toInt() }
        val start = price()
        row("Garlic").performClick()
        idle()
        // Picking Garlic selects it and adds its 30 to the price.
        assertEquals(listOf(true, start + 30), listOf(row("Garlic").isSelected, price()))
    }
}
