/*
 * Connects the checkout view to the basket, to the address and pickup point screens and to the
 * order request. Each pick first registers a result listener under the other screen's result key
 * and then opens that screen, so the chosen item comes back into the view. Every payment callback
 * goes through send. On success, send empties the basket, runs the payment step and then opens the
 * order history.
 */
package com.norneno.presentation.feature.personalinfo

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.data.config.AppConfig
import app.core.extensions.ResourceUtils
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.google.gson.JsonObject
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.Basket
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.logging.ErrorLogger
import com.norneno.domain.managers.BonusCalculator
import com.norneno.domain.managers.PickupAddressHelper
import com.norneno.domain.request.CreateOrderRequest
import com.norneno.presentation.base.navigation.FSResultHandler
import com.norneno.presentation.base.navigation.ProfileScreens
import com.norneno.presentation.feature.address.AddressesFragment
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView
import com.norneno.presentation.feature.pickup.PickupAddressesFragment
import com.norneno.presentation.utils.IntentLauncher
import javax.inject.Inject

/**
 * The checkout (ProcessOrderView): the settings' fields for the basket, a saved address or a pickup point picked
 * on their screens; a sent order empties the basket and opens the order history, and one paid by card also opens
 * the server's payment page.
 */
class CheckoutFragment : BaseFragment(), ProcessOrderView.OrderListener {
    @Inject
    lateinit var basket: Basket

    /**
     * Set to null in onDestroyView, so the fragment holds no reference to a destroyed view.
     */
    private var orderView: ProcessOrderView? = null

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_checkout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.personal_toolbar))
        orderView = (view as ProcessOrderView).apply {
            listener = this@CheckoutFragment
            // The listener is registered before navigating, so the pick is caught when the address
            // screen returns; the cast expects that screen to deliver an Address.
            selectUserAddressListener = {
                FSResultHandler.setResultListener(AddressesFragment.RESULT_KEY) { selectAddress(it as Address) }
                ResourceUtils.router.navigateTo(ProfileScreens.addressesScreen(true), false)
            }
            selectPickupAddressListener = {
                FSResultHandler.setResultListener(PickupAddressesFragment.RESULT_KEY) {
                    // The chosen point is stored through PickupAddressHelper as well as shown in
                    // the view.
                    PickupAddressHelper.select(it as PickupAddress)
                    setPickupAddress(it)
                }
                ResourceUtils.router.navigateTo(PickupAddressesFragment.screen(), false)
            }
            // The payment options are set from the basket's cost as BonusCalculator.calculateCost
            // computes it.
            updatePayments(BonusCalculator.calculateCost(basket))
            // Pickup points are listed only for a pickup basket; without regional settings, null
            // is passed.
            if (basket.isPickup()) updateAddresses(AppConfig.regionalSettings()?.pickupSettings?.addresses)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        orderView = null
    }

    /**
     * Cash payment has no step after the order is sent.
     */
    override fun onCashPayment(order: JsonObject) = send(order) {}

    override fun onUrlPayment(order: JsonObject, urlBack: UrlBack) = send(order) { sent ->
        try {
            // Runs after the basket is emptied and before the history opens; a null paymentUrl
            // opens nothing.
            sent.paymentUrl?.let { IntentLauncher.openLink(requireContext(), it) }
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
        }
    }

    /** Google Pay's stand-in answers not ready, so the checkout does not offer it and this is not reached. */
    override fun onMerchantPayment(order: JsonObject, id: String, gateway: String) =
        showDialog(getString(R.string.checkout_google_pay_unavailable)) {}

    private fun send(order: JsonObject, onSent: (Order) -> Unit) {
        val handler = DefaultResponseHandler<Order>()
        // The view attached is the one present when the order is sent.
        handler.attachView(orderView)
        handler.onSuccess {
            // Order on success: empty the basket, run the payment step, then open the history.
            basket.clear()
            onSent(it)
            ResourceUtils.router.navigateTo(ProfileScreens.orderHistory())
        }
        // An error with no message gives a dialog with empty text.
        handler.onError { showDialog(it.message.orEmpty()) {} }
        norneNoController().executeRequest(CreateOrderRequest(order), handler)
    }
}
