package com.norneno.domain.common

import android.content.Context
import app.core.data.config.AppConfig
import app.core.data.config.CurrencyConfig
import app.core.data.session.AuthState
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem

/**
 * The drawer's sections: those that have screens, as the settings and the session allow; sign in for a
 * guest, profile, addresses, order history and sign out for a client; a call when the district has a phone.
 */
class LeftMenuItemsProvider(private val context: Context) {

    /** additional: the list for the bottom bar's "more" tab, which this app does not offer; the drawer passes false. */
    fun getItems(@Suppress("UNUSED_PARAMETER") additional: Boolean): List<MenuItem> {
        val authorized = AuthState.isAuthorized()
        // Rows appear in the order they are added. The menu row is always first and bold.
        val items = mutableListOf(item(MenuTypeItem.MENU, R.string.side_menu, R.drawable.ic_side_menu, true))
        if (!AppConfig.AppSettings.isCatalogOnly()) {
            // A catalogue-only shop takes no orders, so it has no basket row. The row's cost
            // starts at 0.
            items += LeftMenuBasketItem(context.getString(R.string.side_basket), R.drawable.ic_side_basket)
        }
        if (authorized) {
            // Profile, addresses and order history appear only for a signed-in client.
            items += item(MenuTypeItem.PROFILE, R.string.side_profile, R.drawable.ic_side_profile)
            items += item(MenuTypeItem.ADDRESS, R.string.side_addresses, R.drawable.ic_side_address)
            items += item(MenuTypeItem.ORDER_HISTORY, R.string.side_history, R.drawable.ic_side_history)
        }
        items += item(MenuTypeItem.NOTIFICATIONS, R.string.side_notifications, R.drawable.ic_side_notifications)
        items += item(MenuTypeItem.CONTACTS, R.string.side_contacts, R.drawable.ic_side_contacts)
        items += item(MenuTypeItem.ABOUT, R.string.side_about, R.drawable.ic_side_about)
        // Call appears only when the district has a non-empty phone. No district counts as no
        // phone.
        if (!CurrencyConfig.getDistrict()?.phone.isNullOrEmpty()) {
            items += item(MenuTypeItem.CALL, R.string.side_call, R.drawable.ic_side_call)
        }
        // The last row is always sign-out for a client and sign-in for a guest.
        items += if (authorized) {
            item(MenuTypeItem.LOGOUT, R.string.side_logout, R.drawable.ic_side_logout)
        } else {
            item(MenuTypeItem.LOGIN, R.string.side_login, R.drawable.ic_side_login)
        }
        return items
    }

    private fun item(type: MenuTypeItem, title: Int, icon: Int, bold: Boolean = false) =
        MenuItem(type, context.getString(title), icon, bold)
}
