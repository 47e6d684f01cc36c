package com.norneno.testing

import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.NorneNo.KazanKamin.R
import com.norneno.domain.App
import com.norneno.domain.controller.NorneNoController
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.stub.server.ShopServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Base of the app's job tests: starts the stub shop before each test (change shop.settings before
 * launch()), launches MainActivity against it, waits for the app's requests, stops the shop after.
 */
abstract class AppTest {
    lateinit var shop: ShopServer
    lateinit var activity: MainActivity

    @Before
    fun startShop() {
        shop = ShopServer.start()
    }

    @After
    fun stopShop() = ShopServer.stop()

    /** Launches MainActivity and waits until the settings and the first screen have loaded. */
    fun launch(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /** Runs the main looper (a second of its clock at a time) until no request of the controller is left. */
    fun idle() {
        val controller = App.instance().appComponent().norneNoController
        // Reads NorneNoController's private client field by reflection, so renaming or retyping
        // that field breaks every test here.
        val client = NorneNoController::class.java.getDeclaredField("client").apply { isAccessible = true }.get(controller)
        val calls = (client as OkHttpClient).dispatcher
        // A 10 s wall-clock limit, so a request that never ends fails the test instead of hanging
        // it.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Each round moves the looper's clock on a second so delayed posts run, while the
            // requests run on OkHttp's own threads.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (calls.runningCallsCount() + calls.queuedCallsCount() == 0) return
            check(System.currentTimeMillis() < end) { "the app's requests did not finish" }
            Thread.sleep(5)
        }
    }

    /** Pulls refresh (a SwipeRefreshLayout) down; Robolectric draws no frames, so its spinner's animation end is delivered by hand. */
    fun pull(refresh: ViewGroup) {
        val t = SystemClock.uptimeMillis()
        // The first move passes the touch slop so a drag starts, and the jump to 800 pulls far
        // past the refresh distance before release.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 800f, MotionEvent.ACTION_UP to 800f)
            .forEach { (action, y) -> refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
        // Ends the animation of the first animating child, the spinner, through View's protected
        // onAnimationEnd, and throws if no child animates.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke((0 until refresh.childCount).map(refresh::getChildAt).first { it.animation != null })
        idle()
    }

    /** Opens the drawer, taps its section and closes it (Robolectric draws nothing, so neither slide would run). */
    fun fromDrawer(section: String) {
        val main = activity.findViewById<MainViewImpl>(R.id.main_view)
        main.openDrawer(Gravity.START, false)
        idle()
        // Searching only the drawer's list keeps a view with the same text behind the drawer from
        // being tapped.
        click(section, activity.findViewById(R.id.recycler_view_left_drawer))
        main.closeDrawer(Gravity.START, false)
        idle()
    }

    /** The view of the screen on top. */
    val screen: View get() = activity.getCurrentFragment()!!.requireView()

    /** The shown text fields under root, in layout order. */
    fun edits(root: View = screen): List<EditText> = when {
        // isShown is false when this view or any parent is hidden, so such subtrees are skipped
        // whole.
        !root.isShown -> emptyList()
        root is EditText -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { edits(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts the shown views under root show, in layout order. */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotEmpty() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the shown view with this text (or the row it is in) and waits for the app. */
    fun click(text: String, root: View = activity.window.decorView) {
        // Matches views whose text contains this one, ignoring case, and throws if no match is
        // shown.
        val found = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first { it.isShown }
        // Climbs to the nearest view with a click listener, such as a list row, and throws if none
        // has one.
        generateSequence(found) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }
}
