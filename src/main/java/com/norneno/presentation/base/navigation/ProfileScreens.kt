package com.norneno.presentation.base.navigation

import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.norneno.presentation.feature.menu.MenuFragment
import com.norneno.presentation.feature.notification.NotificationsFragment

/**
 * The app's screens, one function per place that opens one; each screen's key is its fragment's tag.
 * A section whose screen is not written yet opens the notifications list.
 */
object ProfileScreens {
    private fun notificationsAs(key: String) = FragmentScreen(key) { NotificationsFragment() }

    fun notifications() = notificationsAs("notifications")

    fun menuAuthorized() = FragmentScreen("menu") { MenuFragment() }

    fun menuGuest() = menuAuthorized()

    /** Sign in when nobody is signed in. */
    fun profile() = notificationsAs("profile")

    fun profileScreen() = profile()

    fun orderHistory() = notificationsAs("orderHistory")

    fun basket() = notificationsAs("basket")

    fun contacts() = notificationsAs("contacts")

    fun about() = notificationsAs("about")

    fun address() = addressesScreen(false)

    /** select: the list picks an address rather than lists them to edit. */
    fun addressesScreen(@Suppress("UNUSED_PARAMETER") select: Boolean) = notificationsAs("addresses")

    fun bonusesScreen() = notificationsAs("bonuses")

    // Sections with no screen in this app: they open the menu.
    fun sale() = menuAuthorized()

    fun promo() = menuAuthorized()

    fun feedback() = menuAuthorized()

    fun settings() = menuAuthorized()

    fun cities() = menuAuthorized()

    fun additional() = menuAuthorized()
}
