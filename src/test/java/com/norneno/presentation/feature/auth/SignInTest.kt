/*
 * Walks sign-in and sign-up through the app's screens against the stub shop, using helpers that
 * open the drawer, type into fields and read and close dialogs. openSignIn reads the captcha URL
 * from the captcha view's private field and waits until the stub has issued the captcha for that
 * timestamp. The single test covers validation messages, a code by call and then by SMS after
 * repeated resends, a wrong code, a known client reaching the profile, sign out, sign-up with a
 * referral code, and the inviting client's balance.
 */
package com.norneno.presentation.feature.auth

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.common.data.prefs.AppPreferences
import app.core.data.session.AuthState
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.Gender
import com.norneno.data.dto.auth.AuthDto
import com.norneno.domain.App
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.request.AuthRequest
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** Sign in and sign up through the drawer: captcha, code by call then SMS, a known client, a new one, sign out. */
@RunWith(AndroidJUnit4::class)
class SignInTest : AppTest() {

    private fun drawer(): List<String> {
        // Opens the drawer without animation, so its items are laid out at once.
        activity.findViewById<MainViewImpl>(R.id.main_view).openDrawer(Gravity.START, false)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
        // Scrolls to the last item so the items at the bottom, such as Sign in or Sign out, are
        // laid out and found by texts.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        return texts(list)
    }

    /**
     * Appends one character at a time and idles once after the last.
     */
    private fun type(edit: EditText, text: String) = text.forEach { edit.append(it.toString()) }.also { idle() }

    /** The message of the dialog on screen, which is then closed. */
    private fun message(): String {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        return dialog.findViewById<TextView>(android.R.id.message).text.toString().also { dialog.dismiss() }
    }

    /** Opens sign-in from the drawer; gives the text its captcha shows. */
    private fun openSignIn(): String {
        drawer()
        click("Sign in", activity.findViewById(R.id.recycler_view_left_drawer))
        // Reads the private currentUrl field by reflection to learn which captcha the screen
        // requested.
        val url = WebImageView::class.java.getDeclaredField("currentUrl").apply { isAccessible = true }
            .get(screen.findViewById(R.id.ivCaptcha)) as String
        // The timestamp runs from "timestamp=" to the next "&", or to the end if there is none.
        val timestamp = url.substringAfter("timestamp=").substringBefore("&")
        val end = System.currentTimeMillis() + 10_000
        // Idles until the stub holds text for that timestamp. check throws IllegalStateException
        // if 10 seconds pass first.
        while (shop.captchaText(timestamp) == null) check(System.currentTimeMillis() < end).also { idle() }
        return shop.captchaText(timestamp)!!
    }

    private fun tap(id: Int) = screen.findViewById<View>(id).performClick().also { idle() }

    /** As if the minute between two codes had passed. */
    private fun minutePasses() = AppPreferences.setSendCodeTime(AppPreferences.getSendCodeTime() - 61_000)

    @Test
    fun knownClientSignsInNewOneSignsUpAndSignsOut() {
        launch()
        val captcha = openSignIn()
        tap(R.id.btnLogin)
        assertEquals("Fill in “Phone”", message())
        type(edits()[0], "9001234567")
        // Field 0 holds the phone and field 2 the captcha; "12" is a wrong captcha.
        type(edits()[2], "12")
        tap(R.id.btnLogin)
        assertEquals("Type the text from the picture", message())
        // After the wrong captcha, no code has been sent yet.
        assertNull(shop.codeFor("+79001234567"))
        edits()[2].setText(captcha)
        tap(R.id.btnLogin)
        // The code screen's fragment tag carries the normalized phone.
        assertEquals("auth:+79001234567", activity.getCurrentFragment()?.tag)
        assertTrue("We are calling +79001234567: enter the six-digit code you hear" in texts(screen))
        type(edits()[0], "123")
        tap(R.id.registrationButton)
        assertEquals("The code has 6 digits", message())
        click("Call again", screen)
        // Asking again at once is refused, and the message gives the seconds left.
        assertTrue(message().matches(Regex("Call again in \\d+ s")))
        repeat(3) {
            minutePasses()
            tap(R.id.registrationSendCodeAgain)
        }
        assertTrue("We sent an SMS with the code to +79001234567" in texts(screen))
        type(edits()[0], "000000")
        // A six-digit code is submitted as soon as it is typed, with no button tap.
        assertEquals("The code is wrong", message())
        type(edits()[0], shop.codeFor("+79001234567")!!)
        assertEquals("profile", activity.getCurrentFragment()?.tag)
        val signedIn = drawer()
        assertTrue("Anna" in signedIn && "Sign out" in signedIn)

        click("Sign out", activity.findViewById(R.id.recycler_view_left_drawer))
        assertTrue("Sign in" in drawer())

        val nextCaptcha = openSignIn()
        type(edits()[0], "9007654321")
        edits()[1].setText("anna10012")
        edits()[2].setText(nextCaptcha)
        tap(R.id.btnLogin)
        // "anna10012" has 9 characters and is refused; "anna1001" below has 8 and is accepted.
        assertEquals("The referral code has the wrong length", message())
        edits()[1].setText("anna1001") // Anna's referral code
        tap(R.id.btnLogin)
        type(edits()[0], shop.codeFor("+79007654321")!!)
        assertEquals(listOf("Name*", "Birthday", "Gender", "Next"), texts(screen).filter { it in setOf("Name*", "Birthday", "Gender", "Next") })
        type(edits()[0], "Boris")
        click("Birthday", screen)
        // Accepting the date dialog as it stands gives a birthday, which the last assert sees as
        // non-null.
        click("OK", ShadowDialog.getLatestDialog().window!!.decorView)
        click("Gender", screen)
        (activity.supportFragmentManager.findFragmentByTag("BottomDialog") as BottomDialog).requireView()
            .findViewById<View>(R.id.picker_select).performClick()
        idle()
        // A new code is only sent after the minute has passed.
        minutePasses()
        tap(R.id.registrationButton)
        type(edits()[0], shop.codeFor("+79007654321")!!)
        assertEquals("profile", activity.getCurrentFragment()?.tag)
        assertEquals("200", texts(screen).let { it[it.indexOf("Bonuses") + 1] }) // 100 for signing up, 100 for the referral code
        assertTrue("Boris" in drawer())
        assertEquals(listOf("Boris", Gender.MALE, true), AuthState.client!!.run { listOf(name, gender, dateOfBirth != null) })

        // Anna, who invited him, signs in again through the server's calls: 300 and 200 for the referral.
        val anna = AuthDto().apply { phone = "+79001234567" }
        // The first pass sends no code, so the stub issues one. The second sends that code and
        // signs Anna in, so AuthState then holds her.
        repeat(2) {
            // The handler has no callbacks; the outcome is only seen through AuthState.
            App.instance().appComponent().norneNoController.executeRequest(AuthRequest(anna), DefaultResponseHandler())
            idle()
            anna.code = shop.codeFor("+79001234567")
        }
        assertEquals(500.0, AuthState.client!!.balance)
    }
}
