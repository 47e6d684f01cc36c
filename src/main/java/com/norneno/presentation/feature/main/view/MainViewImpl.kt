/*
 * Main screen container that joins a left drawer menu and a bottom navigation bar and turns a
 * selected MenuTypeItem into a screen opened through router(). onFinishInflate sets the drawer
 * width, puts a header row into the drawer adapter, then reads CurrencyConfig and AppConfig to
 * decide whether the bar or the drawer is used. Drawer clicks, bar taps and setMenuType all go
 * through selectMenuType, which closes the drawer and then dials the district phone or calls
 * switchMenuType to record currentType, highlight the row and bar item, and navigate. Drawer
 * clicks navigate after 450 ms through a Runnable on handler. headerItem, basketItem and
 * profileItem are kept so their titles and costs can be changed later and sent to
 * menuAdapter.updateItem.
 */
package com.norneno.presentation.feature.main.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.common.events.LoginEvents
import app.core.common.events.LogoutEvents
import app.core.data.config.AppConfig
import app.core.data.session.AuthState
import app.core.data.config.CurrencyConfig
import app.core.extensions.getDimensionByResourceId
import app.core.extensions.getStringByResourceId
import app.core.extensions.parseColor
import app.core.extensions.router
import app.core.extensions.setVisible
import app.core.extensions.showMessageDialog
import app.core.extensions.viewById
import app.core.ui.screens.leftmenu.adapter.LeftMenuAdapter
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.Basket
import com.norneno.domain.logging.ErrorLogger
import com.norneno.domain.common.LeftMenuItemsProvider
import com.norneno.presentation.base.navigation.ProfileScreens
import com.norneno.presentation.base.view.BaseDrawerView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.feature.main.view.navBar.BottomNavigationBar
import com.norneno.presentation.feature.main.view.navBar.NavBarItem
import com.norneno.presentation.utils.IntentLauncher
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView

class MainViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseDrawerView(context, attrs, defStyleAttr), MainView {

    /**
     * Null until the first switch, so the first setMenuType call always switches; set by
     * switchMenuType before any delay and again by scrollToType.
     */
    override var currentType: MenuTypeItem? = null
        private set

    private val leftMenuRecyclerView: NorneNoRecyclerView by viewById(R.id.recycler_view_left_drawer)
    private val leftMenuImageBackground: WebImageView by viewById(R.id.recycler_view_left_drawer_image_background)
    /**
     * In the layout editor's edit mode a fixed 100 is used instead of reading
     * R.dimen.drawer_width.
     */
    private val drawerWidth: Int = if(isInEditMode) 100 else getDimensionByResourceId(R.dimen.drawer_width)
    private val bottomMenuView: BottomNavigationBar by viewById(R.id.main_activity_bottom_bar)
    private val bottomMenuViewShadow: View by viewById<View>(R.id.main_activity_bottom_bar_shadow)

    /**
     * Called only when MENU is selected again while it is current and bottom navigation is
     * enabled.
     */
    private var bottomMenuCollapseListener : (()->Unit)? = null
    /**
     * The delayed drawer switch still waiting on handler; it is removed before each new switch and
     * on detach, so an older selection cannot navigate after a newer one.
     */
    private var pendingSwitch: Runnable? = null
    private val menuAdapter = LeftMenuAdapter()
    /**
     * Built without an explicit Looper, so it posts to the looper of the thread that constructs
     * the view.
     */
    private val handler = Handler()

    private var headerItem: MenuItem? = null
    private var basketItem: LeftMenuBasketItem? = null
    private var profileItem: MenuItem? = null

    fun refreshBottomMenu(){
        bottomMenuView.refresh()
    }

    /**
     * Before rebuildMenu has found a basket row, the cost is not stored here and only the bar
     * badge is refreshed.
     */
    override fun setBasketCost(value: Double) {
        basketItem?.let {
            it.cost = value
            menuAdapter.updateItem(it)
        }
        bottomMenuView.updateBasketBadge()
    }

    override fun setBasket(basket: Basket) {
        bottomMenuView.setBasket(basket)
    }

    override fun setBottomMenuCollapseListener(listener: (() -> Unit)?) {
        bottomMenuCollapseListener = listener
    }

    /**
     * The existing header object is added first so it stays at position 0 above the provider's
     * items.
     */
    override fun rebuildMenu() {
        val items = LeftMenuItemsProvider(context = context).getItems(false)
        menuAdapter.clear()
        menuAdapter.addItem(headerItem)
        headerItem?.title = CurrencyConfig.getDistrict()?.name ?: ""
        // The old cost is read before basketItem is replaced, so a rebuild keeps the badge, for
        // example 320.0 before gives 320.0 on the new basket row, and 0.0 when there was no basket
        // row.
        val basketCost = basketItem?.cost ?: 0.0
        basketItem = items.firstOrNull { it is LeftMenuBasketItem } as? LeftMenuBasketItem
        basketItem?.cost = basketCost
        // First PROFILE row or null, in which case setProfileTitle changes nothing.
        profileItem = items.firstOrNull { it.type == MenuTypeItem.PROFILE }
        menuAdapter.addItems(items)
        applyBackground()
    }

    /**
     * Three outcomes: without main-feature support the drawer is blocked and the bar hidden; with
     * bottom navigation off the drawer is usable, filled by rebuildMenu and the bar listener
     * cleared; with it on the drawer is blocked and closed and bar taps select screens.
     */
    fun setupBottomMenu() {
        val isSupportMainFeatures = CurrencyConfig.isSupportMainFeatures()
        if (!isSupportMainFeatures) {
            setBlockDrawer(true)
            bottomMenuView.setVisible(false)
            bottomMenuViewShadow.setVisible(false)
            return
        }

        val bottomNavigationEnabled = AppConfig.isBottomNavigationEnabled()
        // The drawer block flag follows the bar's visibility, so only one of the two menus is in
        // use.
        setBlockDrawer(bottomNavigationEnabled)
        bottomMenuView.setVisible(bottomNavigationEnabled)
        bottomMenuViewShadow.setVisible(bottomNavigationEnabled)

        if (!bottomNavigationEnabled) {
            rebuildMenu()
            bottomMenuView.setListener(null)
            return
        }

        closeDrawer()

        // Bar taps switch without delay, with force false and clearContainer true; NavBarItem
        // values not listed are ignored.
        bottomMenuView.setListener {
            when (it) {
                NavBarItem.PROFILE -> selectMenuType(MenuTypeItem.PROFILE, false)
                NavBarItem.MENU -> selectMenuType(MenuTypeItem.MENU, false)
                NavBarItem.ORDER_HISTORY -> selectMenuType(MenuTypeItem.ORDER_HISTORY, false)
                NavBarItem.SALE -> selectMenuType(MenuTypeItem.SALE, false)
                NavBarItem.BASKET -> selectMenuType(MenuTypeItem.BASKET, false)
                NavBarItem.ADDITIONAL -> selectMenuType(MenuTypeItem.ADDITIONAL, false)
                else -> {
                    //ignore
                }
            }
        }
    }

    /**
     * A null name falls back to the R.string.side_profile text.
     */
    override fun setProfileTitle(name: String?) {
        profileItem?.title = name ?: getStringByResourceId(R.string.side_profile)
        profileItem?.let { menuAdapter.updateItem(it) }
    }

    /**
     * Returns true when a switch was started, that is when the type differs from currentType or
     * force is set; a CALL type returns true but leaves currentType unchanged, because
     * selectMenuType dials instead of switching.
     */
    override fun setMenuType(type: MenuTypeItem, force: Boolean, clearContainer: Boolean): Boolean {
        if (currentType != type || force) {
            selectMenuType(type, false, force, clearContainer)
            return true
        }
        return false
    }

    /**
     * MENU picks the authorized or guest screen from AuthState at the moment this runs, which for
     * drawer clicks is 450 ms after the tap; types with no branch, such as HEADER, LOGIN, LOGOUT
     * and CALL, open no screen.
     */
    private fun navigate(type: MenuTypeItem, clearContainer: Boolean) {
        when (type) {
            MenuTypeItem.PROFILE -> {
                router().navigateTo(ProfileScreens.profile(), clearContainer)
            }
            MenuTypeItem.MENU -> {
                if (AuthState.isAuthorized()) {
                    router().navigateTo(ProfileScreens.menuAuthorized(), clearContainer)
                } else {
                    router().navigateTo(ProfileScreens.menuGuest(), clearContainer)
                }
            }
            MenuTypeItem.ORDER_HISTORY -> {
                router().navigateTo(ProfileScreens.orderHistory(), clearContainer)
            }
            MenuTypeItem.SALE -> {
                router().navigateTo(ProfileScreens.sale(), clearContainer)
            }
            MenuTypeItem.BASKET -> {
                router().navigateTo(ProfileScreens.basket(), clearContainer)
            }
            MenuTypeItem.ADDITIONAL -> {
                router().navigateTo(ProfileScreens.additional(), clearContainer)
            }
            MenuTypeItem.CONTACTS -> {
                router().navigateTo(ProfileScreens.contacts(), clearContainer)
            }
            MenuTypeItem.ADDRESS -> {
                router().navigateTo(ProfileScreens.address(), clearContainer)
            }
            MenuTypeItem.FEEDBACK -> {
                router().navigateTo(ProfileScreens.feedback(), clearContainer)
            }
            MenuTypeItem.ABOUT -> {
                router().navigateTo(ProfileScreens.about(), clearContainer)
            }
            MenuTypeItem.SETTINGS -> {
                router().navigateTo(ProfileScreens.settings(), clearContainer)
            }
            MenuTypeItem.CITIES -> {
                router().navigateTo(ProfileScreens.cities(), clearContainer)
            }
            MenuTypeItem.NOTIFICATIONS -> {
                router().navigateTo(ProfileScreens.notifications(), clearContainer)
            }
            MenuTypeItem.PROMO -> {
                router().navigateTo(ProfileScreens.promo(), clearContainer)
            }
            else -> {
                //IGNORE
            }
        }
    }

    /**
     * Reselecting the current type without force opens nothing and may only fire the collapse
     * listener; otherwise currentType is set at once, before any delay, so a second tap on the
     * same row within 450 ms hits the early return.
     */
    private fun switchMenuType(type: MenuTypeItem, withDelay: Boolean, force: Boolean, clearContainer: Boolean) {
        if (currentType == type && !force) {
            if (currentType == MenuTypeItem.MENU && AppConfig.isBottomNavigationEnabled()) {
                bottomMenuCollapseListener?.invoke()
            }
            return
        } else {
            currentType = type
        }

        // With two quick drawer taps on different rows, the first Runnable is removed here and
        // only the last one navigates.
        pendingSwitch?.let { handler.removeCallbacks(it) }

        if (!withDelay) {
            scrollToType(type)
            navigate(type, clearContainer)
        } else {
            pendingSwitch = Runnable {
                scrollToType(type)
                navigate(type, clearContainer)
            }
            pendingSwitch?.let {
                handler.postDelayed(it, 450L)
            }
        }
    }

    /**
     * resetState closes the drawer for every type before anything else; LOGIN and LOGOUT fire
     * their events and then switch like any other type.
     */
    private fun selectMenuType(type: MenuTypeItem, withDelay: Boolean, force: Boolean = false, clearContainer: Boolean = true) {
        resetState()
        when (type) {
            MenuTypeItem.LOGIN -> {
                LoginEvents.onLoginSelected()
                switchMenuType(type, withDelay, force, clearContainer)
            }
            MenuTypeItem.LOGOUT -> {
                LogoutEvents.onLogoutSelected()
                switchMenuType(type, withDelay, force, clearContainer)
            }
            MenuTypeItem.CALL -> {
                // CALL bypasses switchMenuType, so the selected row, the bar item and currentType
                // stay as they were.
                val number = CurrencyConfig.getDistrict()?.phone
                callPhone(number)
            }
            else -> {
                switchMenuType(type, withDelay, force, clearContainer)
            }
        }
    }

    private fun setupLeftMenu() {
        // Drawer clicks take the delayed path, force off and clearContainer on.
        menuAdapter.setOnItemClickListener { type -> selectMenuType(type, true, false, true) }
        // The header row gets the district name, or an empty title when there is no district, and
        // icon resource 0.
        headerItem = MenuItem(MenuTypeItem.HEADER, CurrencyConfig.getDistrict()?.name ?: "", 0)
        menuAdapter.addItem(headerItem)
        leftMenuRecyclerView.setLayoutManager(LinearLayoutManager(context))
        leftMenuRecyclerView.setAdapter(menuAdapter)
        // A null item animator means updateItem calls redraw rows without change animations.
        leftMenuRecyclerView.setItemAnimator(null)

        applyBackground()
    }

    /**
     * Without a background image the view is filled with the configured primary colour, parsed
     * with R.attr.colorPrimary; with one, the image is center-cropped and loaded with the theme's
     * blur radius, 0 when theme settings are missing.
     */
    private fun applyBackground() {
        val themeSettings = AppConfig.getThemeSettings()
        val backgroundImage = themeSettings?.backgroundImage
        val blurImage = themeSettings?.radiusBlur ?: 0
        val mainBackgroundColor = parseColor(AppConfig.getPrimaryColor(), context, R.attr.colorPrimary)

        if (backgroundImage.isNullOrEmpty()) {
            leftMenuImageBackground.setImageBackgroundColor(mainBackgroundColor)
        } else {
            leftMenuImageBackground.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            leftMenuImageBackground.loadImage(backgroundImage, false, blurImage)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Keeps a drawer click made just before detach from navigating after the view has left the
        // window.
        pendingSwitch?.let { handler.removeCallbacks(it) }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setDrawerWidth(drawerWidth)
        // setupLeftMenu must come before setupBottomMenu, because the latter may call rebuildMenu,
        // which adds headerItem and sets its title.
        setupLeftMenu()
        setupBottomMenu()
    }

    override fun resetState() {
        closeDrawer()
    }

    override fun canScroll(direction: Int): Boolean {
        // The direction is ignored; scrolling is allowed only while the drawer is open.
        return isDrawerOpened()
    }

    /**
     * A linear search for the first row of the given type, for example with rows HEADER, MENU,
     * BASKET a BASKET type selects position 2; a type with no row selects position 0, the header.
     */
    override fun scrollToType(type: MenuTypeItem) {
        var position: Int = 0
        for (i in 0 until menuAdapter.itemCount) {
            if (menuAdapter.getItem(i).type == type) {
                position = i
                break
            }
        }
        menuAdapter.setSelectedPosition(position)
        bottomMenuView.selectItem(type)

        currentType = type
    }

    private fun callPhone(phone: String?) {
        try {
            // A null phone does nothing and shows no dialog; when no app can handle the dial
            // intent, the exception is logged and a message dialog with an empty callback is
            // shown.
            phone?.let { IntentLauncher.openDialer(context, it) }
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
            context.showMessageDialog(getStringByResourceId(R.string.error_not_call_applications)) {}
        }

    }
}
