/*
 * Launches the app through AppTest against its stub shop, opens Contacts from the drawer and reads
 * the screen's texts in order. pickupPoints changes the pickup addresses the stub serves by
 * copying its settings down to the address list. The second point loses its coordinates before
 * launch, so its arrow is hidden and tapping it starts nothing. The test then checks the map and
 * phone intents, reads the about HTML from its WebView, clears every point's coordinates and pulls
 * to refresh, after which the map is hidden.
 */
package com.norneno.presentation.feature.about

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.SocialNetwork
import com.norneno.presentation.feature.about.view.AboutCardView
import com.norneno.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The contacts screen from the drawer: phone, pickup points and their map, hours, networks, about text, refresh. */
@RunWith(AndroidJUnit4::class)
class ContactsTest : AppTest() {

    /**
     * Copies the regional and pickup settings around the new address list and assigns the result
     * to shop.settings; the next load is served from it.
     */
    private fun pickupPoints(change: (PickupAddress) -> PickupAddress) {
        val regional = shop.settings.regional!!
        val pickup = regional.pickupSettings!!
        shop.settings = shop.settings.copy(regional = regional.copy(pickupSettings = pickup.copy(addresses = pickup.addresses!!.map(change))))
    }

    @Test
    fun contactsShowTheShopAndPullToRefreshReloads() {
        // Two networks: vk is shown as "VK", and tiktok keeps its key as its label.
        shop.about = shop.about.copy(socialNetwork = SocialNetwork(mapOf("vk" to "https://vk.com/k", "tiktok" to "https://tiktok.com/@k")))
        pickupPoints { if (it.id == 2) it.copy(latitude = null, longitude = null) else it }
        launch()
        fromDrawer("Contacts")
        val screen = activity.getCurrentFragment()!!.requireView()
        // Monday to Thursday each expand to a day name followed by its hours.
        val days = listOf("Monday", "Tuesday", "Wednesday", "Thursday").flatMap { listOf(it, "10:00 - 22:00") } +
            listOf("Friday", "10:00 - 23:00", "Saturday", "11:00 - 23:00", "Sunday", "Day off")
        assertEquals(listOf("Contacts", "My location", "+78432000000", "Pickup points", "Baumana St, 12", "Pushkina St, 5",
            "Working hours") + days + listOf("Social networks", "VK", "tiktok", "About us"), texts(screen))
        val map = screen.findViewById<View>(R.id.about_map_container)
        assertEquals(View.VISIBLE, map.visibility)

        // Finds the one view whose text is the address, goes up two parents to its row and reads
        // that row's arrow visibility. single() fails if the text appears more than once.
        fun arrow(address: String) = ArrayList<View>().also { screen.findViewsWithText(it, address, View.FIND_VIEWS_WITH_TEXT) }
            .single().let { (it.parent.parent as View).findViewById<View>(R.id.about_address_arrow).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(arrow("Baumana St, 12"), arrow("Pushkina St, 5")))
        click("Pushkina St, 5", screen)
        // A point without coordinates starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        click("Baumana St, 12", screen)
        // A point with coordinates opens an ACTION_VIEW intent with a geo URI.
        assertEquals(listOf(Intent.ACTION_VIEW, "geo"), shadowOf(activity).nextStartedActivity.let { listOf(it.action, it.data?.scheme) })
        click("+78432000000", screen)
        assertEquals("tel:+78432000000", shadowOf(activity).nextStartedActivity.dataString)

        val group = screen.findViewById<ViewGroup>(R.id.about_group)
        val text = (group.getChildAt(group.childCount - 1) as AboutCardView).groupView.getChildAt(0) as WebView
        // Everything up to the closing head tag is dropped, leaving the inline style and the about
        // paragraph.
        assertEquals("<style>body{margin:0; color: #212121; background-color: #FFFFFF;}</style>" +
            "<p>Wood Oven bakes pizza in a wood-fired oven since 2010.</p>",
            shadowOf(text).lastLoadDataWithBaseURL.data.substringAfter("</head>"))

        pickupPoints { it.copy(latitude = null, longitude = null) }
        // With every point's coordinates gone, a pull reloads the screen from the stub's new
        // settings.
        pull(screen.findViewById(R.id.about_view_refresh))
        assertEquals(View.GONE, map.visibility)
        // Both addresses are still listed, with Pushkina second, so only the map goes away.
        assertEquals("Pushkina St, 5", texts(screen).let { it[it.indexOf("Pickup points") + 2] })
    }
}
