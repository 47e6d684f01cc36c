/*
 * Declares what callers may ask of the menu screen's view: loading and error states, the list's
 * adapters and data, search, the header, the basket button and teardown.
 */
package com.norneno.presentation.feature.menu.view

import app.core.features.ui.menu.adapters.MenuAdapter
import app.core.features.ui.offers.adapters.SpecialOfferAdapter
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.Basket
import com.norneno.domain.repositories.favorites.FavoriteRepository
import com.norneno.presentation.base.view.toolbar.FSToolbar

/** The menu screen: categories with their foods, search, special offers or the delivery header, the basket button. */
interface MenuView {
    val isMenuEmpty: Boolean
    val isSearchShown: Boolean
    val toolbar: FSToolbar
    /**
     * MenuFragment calls setRefresh(true) before loading and calls hideRefresh once the menu
     * request has ended, whether it succeeded or failed.
     */
    fun setRefresh(enable: Boolean)
    fun setLabels(labels: List<Label>?)
    fun hideRefresh()
    fun showMenu()
    fun showError()
    fun setMenuAdapter(adapter: MenuAdapter?)
    fun collapseAdapter()
    fun setSpecialOffers(specialOfferAdapter: SpecialOfferAdapter)
    /**
     * MenuFragment passes true with each fresh menu response.
     */
    fun setCategories(items: List<CategoryFood>, updateSearchItems: Boolean)
    fun updateFood(food: Food?)
    fun setOnRefreshListener(listener: () -> Unit)
    fun setupFoods(listener: FoodItemView.Listener, items: List<CategoryFood>, favoriteRepository: FavoriteRepository, basket: Basket)
    fun setOnBasketClick(listener: () -> Unit)
    fun setSearchExpanded(expanded: Boolean)
    fun updateLayoutVisibility()
    fun clear()
    fun dispose()
    /**
     * Builds a new header each call; MenuFragment puts one into the delivery info dialog.
     */
    fun createHeader(): HeaderMenuView
    fun setBasket(basket: Basket)
    fun setOnDeliveryInfoClick(listener: () -> Unit)
}
