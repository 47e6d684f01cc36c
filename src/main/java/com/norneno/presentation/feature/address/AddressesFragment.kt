/*
 * Loads the client's addresses from the server on every resume and rebuilds a plain list of text
 * rows from them, one row per address. Taps on rows and on the new-address button all go through
 * open, which uses the select argument given to create to decide whether to return the address or
 * navigate to the form. The list field is set in onViewCreated and cleared in onDestroyView, so a
 * response that arrives after the view is gone finds null and changes nothing.
 */
package com.norneno.presentation.feature.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.core.extensions.ResourceUtils
import app.core.extensions.dp
import app.core.extensions.setTextStyle
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.data.ws.response.ListResponse
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.request.AddressesRequest
import com.norneno.presentation.base.navigation.FSResultHandler

/**
 * The client's addresses; a new one and each listed one open the address form. Opened with select, a tapped
 * address goes back instead: FSResultHandler hands it (an Address) to the listener set under RESULT_KEY.
 */
class AddressesFragment : BaseFragment() {
    companion object {
        /**
         * Key of the Boolean argument that create writes and open reads through requireArguments.
         */
        private const val SELECT = "select"
        /**
         * Public so that the screen opening this one can listen on FSResultHandler under the same
         * key that open sends with.
         */
        const val RESULT_KEY = "address"

        fun create(select: Boolean) = AddressesFragment().apply { arguments = Bundle().apply { putBoolean(SELECT, select) } }
    }

    /**
     * The container for the rows; it is nullable so that it never outlives the view.
     */
    private var list: LinearLayout? = null

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_addresses, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.addresses_toolbar))
        list = view.findViewById(R.id.addresses_list)
        // A null address means a new one, and open never returns null as a result, so this button
        // always goes to the form, even in select mode.
        view.findViewById<View>(R.id.addresses_new).setOnClickListener { open(null) }
    }

    /** Also runs when the form closes, so a saved address shows. */
    override fun onResume() {
        super.onResume()
        val handler = DefaultResponseHandler<ListResponse<Address>>()
        // it.data is the list of addresses; show ignores it if the view has already been
        // destroyed.
        handler.onSuccess { show(it.data) }
        handler.onError { showDialog(it.message.orEmpty()) {} }
        norneNoController().executeRequest(AddressesRequest(), handler)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        list = null
    }

    private fun show(addresses: List<Address>) {
        // Returns when the response comes after onDestroyView.
        val list = list ?: return
        // Old rows are removed first, because onResume reloads the whole list each time.
        list.removeAllViews()
        addresses.forEach { address ->
            list.addView(TextView(list.context).apply {
                // The first line is the name. The second joins the non-empty parts among street,
                // house and flat with commas: street "Lenina", house "5" and an empty flat give
                // "Lenina, 5".
                text = address.getData(ADDRESS_NAME) + "\n" + listOf(ADDRESS_STREET, ADDRESS_HOUSE, ADDRESS_FLAT)
                    .mapNotNull { address.getData(it)?.takeIf(String::isNotEmpty) }.joinToString(", ")
                setTextStyle(R.style.MainTextView)
                // 16 dp at the sides and 12 dp above and below, converted to pixels for the
                // current screen.
                setPadding(context.dp(16), context.dp(12), context.dp(16), context.dp(12))
                setOnClickListener { open(address) }
            })
        }
    }

    private fun open(address: Address?) {
        // Only a tapped existing address in select mode is returned; every other case opens the
        // form.
        if (address != null && requireArguments().getBoolean(SELECT)) {
            FSResultHandler.sendResult(RESULT_KEY, address)
            ResourceUtils.router.exit()
        } else {
            // AddressFragment.screen gets null for a new address, or the tapped one to edit.
            ResourceUtils.router.navigateTo(AddressFragment.screen(address), false)
        }
    }
}
