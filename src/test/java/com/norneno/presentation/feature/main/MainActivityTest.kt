/*
 * Checks the main screen's navigation against the stub shop. The first test opens the drawer and
 * moves to notifications. There it reads a titled row and an untitled row, scrolls so the paging
 * adapter loads more items, and goes back to the menu. The second test turns on bottom navigation
 * in the stub's settings before launch. It then checks that the drawer is locked closed and that
 * the bottom bar shows three tabs.
 */
package com.norneno.presentation.feature.main

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.Notification
import com.norneno.presentation.base.adapter.paging.PagingAdapter
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The start against the stub shop: the drawer, the notifications list and its pages, back, the bottom bar. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest : AppTest() {

    @Test
    fun drawerOpensNotificationsThatPageAndBackReturns() {
        launch()
        val main = activity.findViewById<MainViewImpl>(R.id.main_view)
        // Robolectric draws nothing by default, so the drawer's slide would not run: it opens and closes at once.
        main.openDrawer(Gravity.START, false)
        idle()
        val drawer = activity.findViewById<View>(R.id.recycler_view_left_drawer)
        assertEquals(listOf("Kazan", "Menu", "Basket", "Notifications", "Contacts", "About the app", "Call us", "Sign in"), texts(drawer))

        click("Notifications", drawer)
        // Closed without animation for the same reason the drawer was opened that way.
        main.closeDrawer(Gravity.START, false)
        // The current fragment's tag tells which screen is shown.
        assertEquals("notifications", activity.getCurrentFragment()?.tag)
        val list = activity.getCurrentFragment()!!.requireView().findViewById<RecyclerView>(R.id.notifications_list)
        // The first two texts of a row are its title and its message.
        fun row(position: Int) = texts(list.findViewHolderForAdapterPosition(position)!!.itemView).take(2)
        assertEquals(listOf("New pizza", "Try our Pepperoni, now also 30 cm."), row(0))
        // No title: the message takes the title slot and the message line is hidden (the date follows).
        assertEquals("Thank you for ordering with us!", row(2)[0])
        // Apart from the date, the untitled row holds exactly one text.
        assertEquals(1, texts(list.findViewHolderForAdapterPosition(2)!!.itemView).size - 1)

        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as PagingAdapter<Notification, *>
        // Scrolling to the last loaded item makes the list load more. Afterwards 25 items are
        // held, and all of them are distinct, so no item arrived twice.
        list.scrollToPosition(adapter.itemCount - 1)
        idle()
        assertEquals(listOf(25, 25), listOf(adapter.itemCount, adapter.getItems().distinct().size))
        // The 25th item, at position 24, is laid out and bound with its own title and message.
        list.scrollToPosition(24)
        idle()
        assertEquals(listOf("Thanks", "Thank you for being with us."), row(24))

        // Back from notifications returns to the menu.
        activity.onBackPressed()
        idle()
        assertEquals("menu", activity.getCurrentFragment()?.tag)
    }

    @Test
    fun bottomBarReplacesTheDrawerWhenTheSettingsSaySo() {
        // Changed on the stub before launch, so the app starts with bottom navigation on.
        shop.settings = shop.settings.copy(bottomNavigation = true)
        launch()
        val main = activity.findViewById<MainViewImpl>(R.id.main_view)
        // Locked closed means the drawer cannot be opened by a swipe.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.getDrawerLockMode(Gravity.START))
        assertEquals(listOf("Menu", "Basket", "Profile"), texts(activity.findViewById(R.id.main_activity_bottom_bar)))
    }
}
