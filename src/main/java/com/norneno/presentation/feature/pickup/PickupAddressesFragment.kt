/*
 * Builds its view in code as a PickupAddressPersonalView, with no layout file. Once the view
 * exists it wires the toolbar's back button, ties the view to the view lifecycle, sets the tap
 * callback and fills the view with the points from the regional settings. The toolbar and a tap
 * both leave the screen through the same router; a tap first posts the chosen point as a result.
 */
package com.norneno.presentation.feature.pickup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.data.config.AppConfig
import app.core.extensions.ResourceUtils
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.navigation.FSResultHandler
import com.norneno.presentation.base.view.base.BaseToolbar

/**
 * The pickup points of the settings on a list and a map (PickupAddressPersonalView); a tapped point goes back
 * to the checkout through FSResultHandler under RESULT_KEY.
 */
class PickupAddressesFragment : BaseFragment() {
    companion object {
        const val RESULT_KEY = "pickupAddress"

        fun screen() = FragmentScreen("pickupAddresses") { PickupAddressesFragment() }
    }

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        PickupAddressPersonalView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<BaseToolbar>(R.id.pickupAddressesToolbar).setNavigationOnClickListener { ResourceUtils.router.exit() }
        (view as PickupAddressPersonalView).apply {
            viewLifecycleOwner.lifecycle.addObserver(this)
            // The result is posted before exit() so the checkout can read it as it comes back.
            selectAddressListener = {
                FSResultHandler.sendResult(RESULT_KEY, it)
                ResourceUtils.router.exit()
            }
            // With no regional or pickup settings the view gets an empty list, not null.
            setAddresses(AppConfig.regionalSettings()?.pickupSettings?.addresses.orEmpty())
        }
    }
}
