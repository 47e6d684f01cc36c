package com.norneno.data.dto.address

import com.norneno.data.dto.textdata.TextDataModelName

/** A client's delivery address: its fields by name, and what the server is to do with it. */
class Address {
    var id: String? = null
    private var action: String? = null
    /**
     * Keyed by the TextDataModelName's toString, as in User.
     */
    private val data: MutableMap<String, String> = mutableMapOf()

    fun getData(name: TextDataModelName): String? = data[name.toString()]

    fun setData(name: TextDataModelName, value: String) {
        data[name.toString()] = value
    }

    /** "add" or "update". */
    fun setAction(action: String) {
        // Only setAction writes the action; nothing here reads it back.
        this.action = action
    }

    fun setAddressId(id: String?) {
        this.id = id
    }
}
