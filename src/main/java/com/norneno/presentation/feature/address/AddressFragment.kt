/*
 * screen() builds a navigation screen keyed by the address id or "new". The address travels as
 * Gson JSON in the arguments. onViewCreated gives the form the regional fields of the ADDRESS
 * group, fills it from the argument and wires its callbacks. save sends SaveAddressRequest.
 * Success leaves the screen, and an error shows its message in a dialog.
 */
package com.norneno.presentation.feature.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.data.config.AppConfig
import app.core.extensions.ResourceUtils
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.gson.Gson
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.address.Address
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.request.SaveAddressRequest
import com.norneno.presentation.feature.address.view.AddressDetailsContract

/** The address form (AddressDetailsView) with the settings' address fields: adds an address or saves a change. */
class AddressFragment : BaseFragment() {
    companion object {
        private const val ADDRESS = "address"

        /** address: the one to change; null adds a new one. */
        fun screen(address: Address?) = FragmentScreen("address:${address?.id ?: "new"}") {
            // A null address stores a null string, so getString later returns null and the form
            // starts empty. An address with id 5 gets the key "address:5".
            AddressFragment().apply { arguments = Bundle().apply { putString(ADDRESS, address?.let { Gson().toJson(it) }) } }
        }
    }

    private var formView: AddressDetailsContract? = null

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_address, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.address_details_toolbar))
        // The cast fails if the layout's root does not implement AddressDetailsContract.
        formView = (view as AddressDetailsContract).also { form ->
            form.setItems(AppConfig.regionalSettings()?.fields.orEmpty().filter { it.fields == PersonalFields.ADDRESS })
            requireArguments().getString(ADDRESS)?.let { form.fillAddress(Gson().fromJson(it, Address::class.java)) }
            // A null result from the form is ignored, and no request is sent. The second callback
            // shows the form's message in a dialog with an empty dismiss action.
            form.setCallbacks({ it?.let(::save) }, { showDialog(it) {} })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that a reply after the view is gone does not reach the old form.
        formView = null
    }

    private fun save(address: Address) {
        val handler = DefaultResponseHandler<Address>()
        handler.attachView(formView)
        // Returns to the previous screen once the server accepts the address.
        handler.onSuccess { ResourceUtils.router.exit() }
        // A null message shows an empty dialog text.
        handler.onError { showDialog(it.message.orEmpty()) {} }
        norneNoController().executeRequest(SaveAddressRequest(address), handler)
    }
}
