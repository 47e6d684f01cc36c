package com.norneno.presentation.feature.address.view

import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.presentation.base.view.ProgressView2

/** The address form (AddressDetailsView): its fields, an address to edit, and what its button gives. */
interface AddressDetailsContract : ProgressView2 {
    /** addressSuccess gets the filled-in address, addressFailure the first field error. */
    fun setCallbacks(addressSuccess: (Address?) -> Unit, addressFailure: (String) -> Unit)
    /**
     * Puts an existing address's values into the form's fields, so it can be edited.
     */
    fun fillAddress(address: Address)
    /** The settings' address fields; name and type come first. */
    fun setItems(items: List<TextData>)
}
