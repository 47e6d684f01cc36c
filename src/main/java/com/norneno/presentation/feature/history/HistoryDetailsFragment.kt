/*
 * Loads one order by the id in its arguments and shows it in HistoryDetailsViewImpl, keeping the
 * loading state until the response. The repeat button is wired only after the order arrives, so it
 * acts on that loaded order. Repeating fetches the whole menu and matches each paid item to a
 * current food and parameter by id. It then rebuilds the chosen modifiers with the order's counts
 * and adds them to the injected Basket before opening the basket. Items whose food or parameter is
 * missing from the menu are left out without notice.
 */
package com.norneno.presentation.feature.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.extensions.ResourceUtils
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.norneno.data.dto.history.HistoryOfferType
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.response.MenuResponse
import com.norneno.domain.Basket
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.managers.foods.FoodsHelper
import com.norneno.domain.request.MenuRequest
import com.norneno.domain.request.OrderDetailsRequest
import com.norneno.presentation.base.navigation.ProfileScreens
import com.norneno.presentation.feature.history.view.HistoryDetailsViewImpl
import javax.inject.Inject

/** One order from the server: its fields, items and sums; repeat puts its items into the basket again. */
class HistoryDetailsFragment : BaseFragment() {
    companion object {
        /**
         * The screen key includes the id, so the details of two different orders are separate
         * screens.
         */
        fun screen(orderId: String) = FragmentScreen("orderDetails:$orderId") {
            HistoryDetailsFragment().apply { arguments = Bundle().apply { putString("orderId", orderId) } }
        }
    }

    @Inject
    lateinit var basket: Basket

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_history_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.history_details_toolbar))
        val detailsView = view as HistoryDetailsViewImpl
        // On error only the dialog appears; the view is not switched away from loading.
        detailsView.showLoading()
        val handler = DefaultResponseHandler<Order>()
        handler.onSuccess { order ->
            detailsView.showOrder(order)
            detailsView.showContent()
            // Set here so that repeat gets the order that was just shown.
            detailsView.setRepeatClick { repeat(order) }
        }
        handler.onError { showDialog(it.message.orEmpty()) {} }
        // Feedback is available at once, without waiting for the order.
        detailsView.setWriteFeedback { ResourceUtils.router.navigateTo(ProfileScreens.feedback()) }
        // screen always puts orderId in the arguments, so the !! holds for fragments created
        // through it.
        norneNoController().executeRequest(OrderDetailsRequest(requireArguments().getString("orderId")!!), handler)
    }

    /** Finds the order's items (gifts aside) in the menu, puts them with their modifiers into the basket and opens it. */
    private fun repeat(order: Order) {
        val handler = DefaultResponseHandler<MenuResponse>()
        // Flattens every category's foods into a map keyed by id; if two foods share an id, the
        // last one wins.
        handler.onSuccess { menu ->
            val foods = FoodsHelper.getFoods(menu.categories).associateBy { it.id }
            // Items with a FREE_ITEM offer are gifts and are skipped; an item with null offers
            // counts as paid.
            order.cartOrder.items.filter { item -> item.offers.orEmpty().none { it.type == HistoryOfferType.FREE_ITEM } }.forEach { item ->
                val food = foods[item.foodId] ?: return@forEach
                // As with a missing food, an item whose parameter is not among the food's
                // parameters is dropped.
                val parameter = food.parameters.orEmpty().firstOrNull { it.id == item.parameterId } ?: return@forEach
                // Keeps, in menu order, the menu's modifiers that the order item chose, each with
                // the order's count. For example, if the menu groups hold A and B and the item has
                // B × 2, the result is B with count 2 and A is left out.
                val modifiers = parameter.modifiers.orEmpty().flatMap { it.modifiers }.mapNotNull { modifier ->
                    item.modifiers.orEmpty().firstOrNull { it.id == modifier.id }?.let { modifier.copy(count = it.count) }
                }
                basket.add(food, parameter, modifiers, item.count)
            }
            // Opens the basket even when no item could be added.
            ResourceUtils.router.navigateTo(ProfileScreens.basket())
        }
        handler.onError { showDialog(it.message.orEmpty()) {} }
        // Order items are matched to the menu only by id, so the current menu is fetched on each
        // repeat.
        norneNoController().executeRequest(MenuRequest(), handler)
    }
}
