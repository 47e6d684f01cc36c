package com.norneno.presentation.feature.main.view

import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.Basket

/** The main screen: the drawer or bottom bar around the sections, as MainActivity drives it. */
interface MainView {
    /**
     * MainActivity reads this before a sign-in to tell whether the profile or login section was
     * open.
     */
    val currentType: MenuTypeItem?

    fun setBasketCost(value: Double)

    /**
     * MainActivity calls this once in onCreate, before adding its own basket listener.
     */
    fun setBasket(basket: Basket)

    fun setBottomMenuCollapseListener(listener: (() -> Unit)?)

    fun rebuildMenu()

    fun setProfileTitle(name: String?)

    /** Opens the section of type; returns whether it switched. */
    fun setMenuType(type: MenuTypeItem, force: Boolean, clearContainer: Boolean): Boolean

    fun scrollToType(type: MenuTypeItem)

    /** Closes the drawer. */
    fun resetState()

    fun canScroll(direction: Int): Boolean
}
