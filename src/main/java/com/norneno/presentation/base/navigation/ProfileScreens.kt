package com.norneno.presentation.base.navigation

import app.core.data.session.AuthState
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.norneno.presentation.feature.about.ContactsFragment
import com.norneno.presentation.feature.aboutApp.AboutAppFragment
import com.norneno.presentation.feature.address.AddressesFragment
import com.norneno.presentation.feature.auth.LoginFragment
import com.norneno.presentation.feature.basket.BasketFragment
import com.norneno.presentation.feature.bonus.BonusesFragment
import com.norneno.presentation.feature.history.HistoryFragment
import com.norneno.presentation.feature.menu.MenuFragment
import com.norneno.presentation.feature.notification.NotificationsFragment
import com.norneno.presentation.feature.personalinfo.CheckoutFragment
import com.norneno.presentation.feature.user.UserFragment

/**
 * The app's screens, one function per place that opens one; each screen's key is its fragment's tag.
 */
object ProfileScreens {
    fun notifications() = FragmentScreen("notifications") { NotificationsFragment() }

    /**
     * Keys are fragment tags, so screens sharing a key count as the same screen.
     */
    fun menuAuthorized() = FragmentScreen("menu") { MenuFragment() }

    /**
     * Guests get the same menu screen as signed-in clients.
     */
    fun menuGuest() = menuAuthorized()

    /** Sign in when nobody is signed in. */
    fun profile() = if (AuthState.isAuthorized()) FragmentScreen("profile") { UserFragment() } else FragmentScreen("login") { LoginFragment() }

    /**
     * AuthState is checked when the screen is built, so the sign-in state at navigation time
     * chooses between profile and login.
     */
    fun profileScreen() = profile()

    fun orderHistory() = FragmentScreen("orderHistory") { HistoryFragment() }

    fun basket() = FragmentScreen("basket") { BasketFragment() }

    fun checkout() = FragmentScreen("checkout") { CheckoutFragment() }

    fun contacts() = FragmentScreen("contacts") { ContactsFragment() }

    fun about() = FragmentScreen("about") { AboutAppFragment.create() }

    /**
     * The plain list opens the address form on tap; its key differs from the selecting one,
     * "addresses:select".
     */
    fun address() = addressesScreen(false)

    /** select: a tapped address goes back to the opener (AddressesFragment.RESULT_KEY) rather than opens the form. */
    fun addressesScreen(select: Boolean) = FragmentScreen(if (select) "addresses:select" else "addresses") { AddressesFragment.create(select) }

    fun bonusesScreen() = FragmentScreen("bonuses") { BonusesFragment() }

    // Sections with no screen in this app: they open the menu.
    fun sale() = menuAuthorized()

    /**
     * These sections all reuse the "menu" key and so count as the same screen as the menu.
     */
    fun promo() = menuAuthorized()

    fun feedback() = menuAuthorized()

    fun settings() = menuAuthorized()

    fun cities() = menuAuthorized()

    fun additional() = menuAuthorized()
}
