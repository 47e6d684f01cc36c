package com.norneno.data.dto.leftmenu

/** The app's sections and the drawer's other rows (header, sign in and out, call). */
enum class MenuTypeItem {
    /**
     * Order here has no effect on the drawer; LeftMenuItemsProvider decides which rows appear and
     * in what order.
     */
    PROFILE, MENU, ORDER_HISTORY, SALE, BASKET, ADDITIONAL, CONTACTS, ADDRESS, FEEDBACK, ABOUT, SETTINGS, CITIES,
    NOTIFICATIONS, PROMO, LOGIN, LOGOUT, CALL, HEADER
}

/** A row of the drawer: what it opens, its title and icon; bold rows stand out. */
open class MenuItem(val type: MenuTypeItem, var title: String, val iconResId: Int, val bold: Boolean = false)

/** The basket's row, with the basket's cost as its badge. */
class LeftMenuBasketItem(title: String, iconResId: Int, var cost: Double = 0.0) : MenuItem(MenuTypeItem.BASKET, title, iconResId)
