/*
 * Runs the menu screen's view through the fragment's lifecycle. onViewCreated wires the view's
 * callbacks and calls load, which sends the menu request and the special offers request side by
 * side with separate handlers. The FoodItemView.Listener callbacks turn taps into basket and
 * favourite changes. The injected basket is watched through basketListener only while the view
 * lives: the listener is added in onViewCreated and removed in onDestroyView before the view is
 * cleared. Only the menu request drives the refresh indicator and the error view.
 */
package com.norneno.presentation.feature.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.extensions.ResourceUtils
import app.core.extensions.createDialog
import app.core.features.ui.menu.adapters.MenuAdapter
import app.core.features.ui.offers.adapters.SpecialOfferAdapter
import app.core.presentation.base.fragment.BaseFragment
import app.core.ui.dialog.builder.okButton
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.SpecialOffer
import com.norneno.data.ws.response.ListResponse
import com.norneno.data.ws.response.MenuResponse
import com.norneno.domain.Basket
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.repositories.favorites.FavoriteRepository
import com.norneno.domain.request.MenuRequest
import com.norneno.domain.request.SpecialOffersRequest
import com.norneno.presentation.base.navigation.ProfileScreens
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.MenuViewImpl
import com.norneno.presentation.feature.modifiers.ModifiersFragment
import javax.inject.Inject

/**
 * The app's home screen: the server's menu and special offers, refreshed by a pull, the error view when
 * they can't be loaded. Plus and minus on a food change the basket, the heart keeps favourites, the basket
 * button opens the basket.
 */
class MenuFragment : BaseFragment(), FoodItemView.Listener {
    @Inject
    lateinit var basket: Basket

    @Inject
    lateinit var favoriteRepository: FavoriteRepository

    private lateinit var menuView: MenuViewImpl
    /**
     * Reads menuView, so it may only be registered after menuView is assigned in onViewCreated,
     * and it must be removed in onDestroyView.
     */
    private val basketListener: (Basket) -> Unit = { menuView.setBasket(it) }

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's root is the MenuViewImpl itself, so this cast holds only while
        // fragment_menu keeps that root.
        menuView = view as MenuViewImpl
        menuView.setMenuAdapter(MenuAdapter(this, favoriteRepository, basket))
        // The food list starts empty; the categories arrive with the menu response in load.
        menuView.setupFoods(this, emptyList(), favoriteRepository, basket)
        menuView.setOnRefreshListener { load() }
        menuView.setOnBasketClick { ResourceUtils.router.navigateTo(ProfileScreens.basket()) }
        menuView.setOnDeliveryInfoClick {
            requireContext().createDialog(getString(R.string.menu_delivery_info), menuView.createHeader()) { okButton {} }.show()
        }
        // The basket's state is shown once here, so the button is current before any change is
        // reported.
        menuView.setBasket(basket)
        basket.addListener(basketListener)
        load()
    }

    private fun load() {
        // Both requests go out at once and may finish in any order; the indicator follows only the
        // menu request, so it can stop while the offers are still loading.
        menuView.setRefresh(true)
        val menu = DefaultResponseHandler<MenuResponse>()
        menu.onSuccess {
            menuView.hideRefresh()
            menuView.showMenu()
            menuView.setLabels(it.labels)
            // true passes updateSearchItems, so the search entries are rebuilt from the new
            // categories as well.
            menuView.setCategories(it.categories, true)
        }
        menu.onError {
            menuView.hideRefresh()
            menuView.showError()
        }
        norneNoController().executeRequest(MenuRequest(), menu)
        // No onError is set for the offers, so their failure never switches the screen to the
        // error view.
        val offers = DefaultResponseHandler<ListResponse<SpecialOffer>>()
        offers.onSuccess { menuView.setSpecialOffers(SpecialOfferAdapter(it.data)) }
        norneNoController().executeRequest(SpecialOffersRequest(), offers)
    }

    override fun onIncrement(food: Food?) {
        // A null food is ignored and the basket is left unchanged.
        food ?: return
        basket.add(food)
        showCount(food)
    }

    override fun onDecrement(food: Food?) {
        food ?: return
        basket.remove(food)
        showCount(food)
    }

    private fun showCount(food: Food) {
        // The count shown is the basket's count for the food's chosen parameter, not for the food
        // as a whole: with 2 of one parameter and 1 of another in the basket, a row on the first
        // parameter shows 2.
        food.parameterCount = basket.countForParameter(food.chosenParameterId)
        menuView.updateFood(food)
    }

    override fun onAddFavorite(food: Food) = favoriteRepository.add(food)

    override fun onRemoveFavorite(foodId: Int) = favoriteRepository.remove(foodId)

    /**
     * Opens the modifiers screen only for a non-null food.
     */
    override fun onModifiersClick(food: Food?) {
        food?.let { openModifiers(it) }
    }

    /** Opens the food's modifiers screen over the menu. */
    private fun openModifiers(food: Food) = ResourceUtils.router.navigateTo(ModifiersFragment.screen(food), clearContainer = false)

    override fun onDestroyView() {
        // Removed before the view is cleared, so a later basket change cannot reach a cleared
        // view.
        basket.removeListener(basketListener)
        menuView.clear()
        super.onDestroyView()
    }
}
