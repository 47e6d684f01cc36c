package com.norneno.data.dto.address

import androidx.annotation.DrawableRes
import com.NorneNo.KazanKamin.R

/** The kind of an address with its icon; the name is the text the form shows and stores. */
enum class AddressType(@DrawableRes val iconRes: Int) {
    /**
     * The constant name is the stored text, so renaming a constant changes the stored values.
     */
    HOME(R.drawable.ic_address_home),
    WORK(R.drawable.ic_address_work),
    OTHER(R.drawable.ic_address_other)
}
