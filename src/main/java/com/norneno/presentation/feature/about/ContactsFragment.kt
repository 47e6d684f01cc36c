/*
 * The fragment's root view is the AboutView. The view observes the view lifecycle, and its
 * pull-to-refresh calls loadAbout, just as the first load does. loadAbout shows loading and runs
 * AboutRequest. Success hides loading, shows the about data and then the pickup addresses, and an
 * error only hides loading.
 */
package com.norneno.presentation.feature.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.about.About
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.request.AboutRequest
import com.norneno.presentation.feature.about.view.AboutView

/**
 * The contacts screen (AboutViewImpl): loads the shop's about data and shows it, then the pickup points' map;
 * pulling down reloads it.
 */
class ContactsFragment : BaseFragment() {
    private var aboutView: AboutView? = null

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_contacts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.contacts_toolbar))
        // The cast fails if the layout's root does not implement AboutView.
        aboutView = (view as AboutView).also {
            // Uses the view's lifecycle, so observing ends when the view is destroyed rather than
            // with the fragment.
            viewLifecycleOwner.lifecycle.addObserver(it)
            it.setOnRefreshListener { loadAbout() }
        }
        loadAbout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that replies arriving after the view is gone do nothing through the ?. calls.
        aboutView = null
    }

    private fun loadAbout() {
        val handler = DefaultResponseHandler<About>()
        handler.onSuccess { about ->
            aboutView?.apply {
                hideLoading()
                showAbout(about, about.phone, about.days, about.pickupAddresses)
                showPickupAddresses(about.pickupAddresses)
            }
        }
        // On failure the old content stays on screen.
        handler.onError { aboutView?.hideLoading() }
        aboutView?.showLoading()
        norneNoController().executeRequest(AboutRequest(), handler)
    }
}
