package com.norneno.presentation.feature.main.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.common.ui.base.activity.BaseActivity
import app.core.common.events.LoginEvents
import app.core.common.events.LogoutEvents
import app.core.data.session.AuthState
import app.core.extensions.showMessageDialog
import app.core.ui.dialog.builder.positiveButton
import com.NorneNo.KazanKamin.R
import com.github.terrakok.cicerone.Router
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.settings.Settings
import com.norneno.domain.App
import com.norneno.domain.Basket
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.managers.BonusCalculator
import com.norneno.domain.request.SettingsRequest
import com.norneno.presentation.base.navigation.ProfileScreens
import com.norneno.presentation.base.navigation.ScreenNavigator
import com.norneno.presentation.feature.main.view.MainViewImpl
import javax.inject.Inject

/**
 * The app's one activity: loads the shop's settings, then opens the menu. It holds the router and the
 * navigator that shows the screens in its container, and drives the main view: the basket's cost,
 * the profile title, sign in and sign out.
 */
class MainActivity : BaseActivity() {
    @Inject
    lateinit var norneNoController: NorneNoController

    @Inject
    lateinit var basket: Basket

    private val component get() = App.instance().appComponent()
    val router: Router get() = component.router
    private val navigator by lazy { ScreenNavigator(this, R.id.main_container) }
    private lateinit var mainView: MainViewImpl
    private val basketListener: (Basket) -> Unit = { showBasket() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before the basket is used below; reading a lateinit field before
        // it is set throws.
        component.inject(this)
        setContentView(R.layout.activity_main)
        mainView = findViewById(R.id.main_view)
        mainView.setBasket(basket)
        // The listener is held in a field so onDestroy removes the same instance it added.
        basket.addListener(basketListener)
        // LoginEvents.listener is a single slot, and setting it replaces any earlier listener. A
        // login event without an authorized session opens the profile screen.
        LoginEvents.listener = { if (AuthState.isAuthorized()) showSignedIn() else router.navigateTo(ProfileScreens.profile()) }
        LogoutEvents.listener = {
            AuthState.clear()
            showSettings()
        }
        loadSettings()
    }

    private fun loadSettings() {
        val handler = DefaultResponseHandler<Settings>()
        handler.onSuccess { showSettings() }
        // Retry calls loadSettings again. Until a load succeeds, the menu section is never opened.
        handler.onError { showMessageDialog(getString(R.string.error_settings)) { positiveButton(R.string.general_retry) { loadSettings() } } }
        norneNoController.executeRequest(SettingsRequest(), handler)
    }

    /** Lays the menus out as the settings and the session say, and opens the menu. */
    private fun showSettings() {
        refreshMenus()
        showBasket()
        mainView.setMenuType(MenuTypeItem.MENU, true, true)
    }

    /** After a sign-in: the menus show the client's sections; the profile section, if it asked, opens the profile. */
    private fun showSignedIn() {
        // The section is read before refreshMenus rebuilds the menus, so it is the one open at
        // sign-in.
        val profileAsked = mainView.currentType == MenuTypeItem.PROFILE || mainView.currentType == MenuTypeItem.LOGIN
        refreshMenus()
        if (profileAsked) mainView.setMenuType(MenuTypeItem.PROFILE, true, true)
    }

    /** The drawer's or bottom bar's sections and the profile title as the session says. */
    private fun refreshMenus() {
        mainView.setupBottomMenu()
        mainView.refreshBottomMenu()
        mainView.setProfileTitle(AuthState.client?.name)
    }

    /**
     * This runs after settings load and on every basket change, through basketListener.
     */
    private fun showBasket() = mainView.setBasketCost(BonusCalculator.sum(basket))

    fun getCurrentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Cicerone's NavigatorHolder keeps router commands issued while no navigator is set and
        // runs them once one is attached here.
        component.navigatorHolder.setNavigator(navigator)
    }

    override fun onPause() {
        // The navigator is detached before the activity pauses, so no screen change runs while it
        // is paused.
        component.navigatorHolder.removeNavigator()
        super.onPause()
    }

    /** Closes the open drawer, else goes back a screen; from the first screen the app closes. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when {
            mainView.isDrawerOpened() -> mainView.closeDrawer()
            // With more than one screen there is one to go back to. With one or none, the activity
            // finishes instead.
            navigator.screenStack.size > 1 -> router.exit()
            else -> finish()
        }
    }

    override fun onDestroy() {
        basket.removeListener(basketListener)
        super.onDestroy()
    }
}
