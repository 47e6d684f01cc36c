/*
 * Covers the signed-in client's sections: profile, bonuses, addresses and about the app.
 * signInAndOpen launches the app and signs the stub's known client in through two AuthRequest
 * calls and a login event. It then opens the drawer without animation and clicks the section.
 * message reads the latest dialog's text and then either dismisses it or taps a named button.
 * pencil taps the last toolbar action, which enters or leaves edit mode. One test binds a bonus
 * row directly, with no list or server, to check that binding it again drops the old bonus's
 * countdowns.
 */
package com.norneno.presentation.feature.user

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.common.events.LoginEvents
import app.core.data.session.AuthState
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.domain.App
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.request.AuthRequest
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.feature.auth.view.AuthType
import com.norneno.presentation.feature.bonus.view.BonusItemView
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The signed-in client's sections: profile, bonuses, addresses, about the app. */
@RunWith(AndroidJUnit4::class)
class ProfileTest : AppTest() {

    /** Signs the known client in through the server's calls, then opens the drawer's section. */
    private fun signInAndOpen(section: String) {
        launch()
        val dto = AuthDto().apply { phone = "+79001234567"; type = AuthType.SMS }
        repeat(2) {
            App.instance().appComponent().norneNoController.executeRequest(AuthRequest(dto), DefaultResponseHandler())
            idle()
            dto.code = shop.codeFor("+79001234567")
        }
        LoginEvents.onLoginSelected()
        activity.findViewById<MainViewImpl>(R.id.main_view).openDrawer(Gravity.START, false)
        val drawer = activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
        // About the app is the drawer's last row, so the drawer is scrolled to its end first.
        // Every other section is reached from the top.
        drawer.scrollToPosition(if (section == "About the app") drawer.adapter!!.itemCount - 1 else 0)
        idle()
        click(section, drawer)
    }

    /** The message of the dialog on screen; taps its button with that text, if given. */
    private fun message(button: String? = null): String {
        val dialog = ShadowDialog.getLatestDialog()
        // Fails if the latest dialog has already been dismissed, so a stale message is never read.
        assertTrue(dialog.isShowing)
        val text = dialog.findViewById<TextView>(android.R.id.message).text.toString()
        // The button is looked up by its text in the dialog's window.
        if (button == null) dialog.dismiss() else click(button, dialog.window!!.decorView)
        return text
    }

    /**
     * The toolbar's last child is the edit action. Tapping it enters edit mode, or tries to save
     * and leave it.
     */
    private fun pencil() = screen.findViewById<LinearLayout>(R.id.toolbarContainer).run { getChildAt(childCount - 1) }
        .performClick().also { idle() }

    @Test
    fun profileShowsEditsAndCopiesTheCode() {
        // The profile section's drawer row shows the client's name.
        signInAndOpen("Anna")
        assertEquals(listOf("Profile", "Client number", "1001", "Phone", "+79001234567", "Name", "Anna", "Birthday", "05/12/1990",
            "Gender", "Female", "Bonuses", "300", "Referral code", "ANNA1001", "Addresses", "Sign out"), texts(screen))
        pencil()
        // In edit mode, tapping the birthday shows a dialog that is closed with OK.
        click("05/12/1990", screen)
        assertEquals("Your birthday", message("OK"))
        // An empty name blocks saving: the pencil shows an error instead.
        edits().single().setText("")
        pencil()
        assertEquals("Enter your name", message())
        // A valid name saves and leaves edit mode, so no edit texts remain.
        edits().single().setText("Anya")
        pencil()
        assertTrue(edits().isEmpty())
        // Reloads the profile from the server, so the new name at index 6 comes from there and not
        // from the form.
        pull(screen.findViewById(R.id.userRefresh))
        assertEquals("Anya", texts(screen)[6])

        // Tapping the code explains the referral terms, and Copy the code puts the code on the
        // system clipboard.
        click("ANNA1001", screen)
        assertEquals("Give your code to friends: for each friend who signs up with it you get 200 bonuses, and the friend " +
            "gets 100. You also get 3% of their orders.", message("Copy the code"))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ANNA1001", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun bonusesPageOnScroll() {
        signInAndOpen("Anna")
        // Tapping the bonus balance opens the bonus list.
        click("300", screen)
        assertEquals(listOf("Bonuses", "10", "Order N-900"), texts(screen).take(3))
        // The expiry line, at index 6, is a date in MM/dd/yyyy form.
        assertTrue(texts(screen)[6].matches(Regex("Expires on \\d\\d/\\d\\d/\\d{4}")))
        val list = screen.findViewById<RecyclerView>(R.id.bonusesRecycler)
        // The first page has 10 rows. After two passes of scrolling to the end, the list holds 12.
        assertEquals(10, list.adapter!!.itemCount)
        repeat(2) {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            idle()
        }
        assertEquals(12, list.adapter!!.itemCount)
        assertTrue("Order N-911" in texts(screen))
    }

    @Test
    fun bonusRowBoundAgainDropsTheCountdownsOfTheOldBonus() {
        launch()
        // Inflated without a parent and bound directly.
        val row = LayoutInflater.from(activity).inflate(R.layout.item_bonus, null) as BonusItemView
        // Today at 23:59:59, so both dates of the first bonus are still today.
        val endOfToday = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59) }.time
        row.bindBonus(BonusReport(sum = 10.0, dateExpire = endOfToday, dateAvailable = endOfToday))
        val inFiveDays = Date(System.currentTimeMillis() + 5 * DateUtils.DAY_IN_MILLIS)
        // The new bonus has no expiry and becomes available in five days. Two seconds of the main
        // looper are then run, so any countdown left from the first bind has had time to tick, and
        // the texts must still be the new bonus's.
        row.bindBonus(BonusReport(sum = 10.0, dateAvailable = inFiveDays))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("Never expires", "Available from " + SimpleDateFormat("MM/dd/yyyy", Locale.US).format(inFiveDays)),
            listOf(R.id.itemBonusDateExpire, R.id.itemBonusDateAvailable).map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun addressesAreAddedAndChanged() {
        signInAndOpen("Addresses")
        click("New address", screen)
        // Adding an empty form stops at the name.
        click("Add the address", screen)
        assertEquals("Fill in “Address name”", message())
        edits()[0].setText("Home")
        click("Address type", screen)
        (activity.supportFragmentManager.findFragmentByTag("BottomDialog") as BottomDialog).requireView()
            .findViewById<View>(R.id.picker_select).performClick()
        edits()[1].setText("Baumana St")
        // With a street but no house, saving stops at the house.
        click("Add the address", screen)
        assertEquals("Fill in “House”", message())
        edits()[2].setText("12")
        click("Add the address", screen)
        // The new address is listed as its name above the street and house.
        assertEquals(listOf("Addresses", "Home\nBaumana St, 12", "New address"), texts(screen))

        click("Home\nBaumana St, 12", screen)
        // The edit form is filled from the saved address. The filter keeps only these values, in
        // screen order.
        assertEquals(listOf("Home", "HOME", "Baumana St", "12"), texts(screen).filter { it in setOf("Home", "HOME", "Baumana St", "12") })
        edits()[2].setText("14")
        click("Save", screen)
        // The changed house number shows in the list.
        assertEquals(listOf("Addresses", "Home\nBaumana St, 14", "New address"), texts(screen))
    }

    @Test
    fun aboutTheAppSendsAndDeletesTheData() {
        signInAndOpen("About the app")
        assertEquals(listOf("About the app", "Privacy policy", "Terms of use", "Send my data", "Delete my data"), texts(screen))
        val email = screen.findViewById<EditText>(R.id.about_app_email)
        email.setText("anna@mail")
        click("Send my data", screen)
        // The first e-mail is rejected and the second is accepted.
        assertEquals("Enter a correct e-mail", message())
        email.setText("anna@mail.ru")
        click("Send my data", screen)
        assertEquals("We will send your data to this e-mail", message())
        click("Delete my data", screen)
        assertEquals("Your data is deleted", message())
        // Deleting the data also signs the client out and shows the login screen.
        assertFalse(AuthState.isAuthorized())
        assertEquals("login", activity.getCurrentFragment()?.tag)
    }
}
