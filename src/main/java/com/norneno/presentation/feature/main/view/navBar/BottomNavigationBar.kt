package com.norneno.presentation.feature.main.view.navBar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.core.data.config.AppConfig
import app.core.data.session.AuthState
import app.core.extensions.getThemeColor
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.Basket

/** The bottom bar's tabs and the section each opens. */
enum class NavBarItem(val type: MenuTypeItem, val title: Int, val icon: Int) {
    MENU(MenuTypeItem.MENU, R.string.side_menu, R.drawable.ic_side_menu),
    BASKET(MenuTypeItem.BASKET, R.string.side_basket, R.drawable.ic_side_basket),
    ORDER_HISTORY(MenuTypeItem.ORDER_HISTORY, R.string.side_history, R.drawable.ic_side_history),
    PROFILE(MenuTypeItem.PROFILE, R.string.side_profile, R.drawable.ic_side_profile),
    /**
     * SALE and ADDITIONAL reuse the menu's title and icon. refresh never builds tabs for them.
     */
    SALE(MenuTypeItem.SALE, R.string.side_menu, R.drawable.ic_side_menu),
    ADDITIONAL(MenuTypeItem.ADDITIONAL, R.string.side_menu, R.drawable.ic_side_menu)
}

/**
 * The tab bar shown instead of the drawer: menu, basket (unless the shop is a catalogue only), order
 * history for a client, and profile. It reports the tapped tab, marks the open section's tab and
 * shows the basket's item count on the basket tab.
 */
class BottomNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val tabs = mutableMapOf<NavBarItem, TextView>()
    private var listener: ((NavBarItem) -> Unit)? = null
    private var basket: Basket? = null
    /**
     * This is kept across refresh so the rebuilt tabs mark the same section again.
     */
    private var selected: MenuTypeItem? = null

    fun setListener(listener: ((NavBarItem) -> Unit)?) {
        this.listener = listener
    }

    fun setBasket(basket: Basket) {
        this.basket = basket
        updateBasketBadge()
    }

    /** Builds the tabs again, as the settings and the session now allow. */
    fun refresh() {
        // The views and the map are cleared together, so tabs never holds views that are no longer
        // in the bar.
        removeAllViews()
        tabs.clear()
        // takeUnless/takeIf give null and listOfNotNull drops it. A guest in a catalogue-only shop
        // gets two tabs: menu and profile.
        val items = listOfNotNull(NavBarItem.MENU, NavBarItem.BASKET.takeUnless { AppConfig.AppSettings.isCatalogOnly() },
            NavBarItem.ORDER_HISTORY.takeIf { AuthState.isAuthorized() }, NavBarItem.PROFILE)
        items.forEach { item ->
            val tab = TextView(context)
            tab.gravity = Gravity.CENTER
            tab.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0)
            tab.setOnClickListener { listener?.invoke(item) }
            tabs[item] = tab
            // A width of 0 with weight 1 shares the bar equally: four tabs get a quarter each.
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        updateBasketBadge()
        selected?.let { selectItem(it) }
    }

    fun updateBasketBadge() {
        tabs.forEach { (item, tab) ->
            val count = basket?.count ?: 0
            val title = context.getString(item.title)
            tab.text = if (item == NavBarItem.BASKET && count > 0) "$title ($count)" else title
        }
    }

    fun selectItem(type: MenuTypeItem) {
        // This is stored even when no tab has the type. In that case every tab is drawn
        // unselected.
        selected = type
        tabs.forEach { (item, tab) ->
            tab.isSelected = item.type == type
            tab.setTextColor(context.getThemeColor(if (tab.isSelected) R.attr.colorPrimary else R.attr.colorIcon))
        }
    }
}
