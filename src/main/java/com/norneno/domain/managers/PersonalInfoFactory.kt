package com.norneno.domain.managers

import com.norneno.data.dto.TextData
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.domain.App
import com.norneno.presentation.base.view.inputView.InputType

/** Makes form rows from the server's fields. */
object PersonalInfoFactory {
    /** The row for data, or null for a field the app does not know or cannot show (a map location). */
    fun create(data: TextData): PersonalInfoModel? {
        // Names match the enum ignoring case; SELECT_LOCATION is dropped like an unknown name, so
        // callers must skip null rows.
        val name = TextDataModelName.values().firstOrNull { it.name.equals(data.name, true) }
            ?.takeIf { it != SELECT_LOCATION } ?: return null
        // Choices from a list become spinners and rows that open another screen become CLICK;
        // every other field is typed text.
        val type = when (name) {
            ADDRESS_TYPE, PAYMENT_TYPE -> InputType.SPINNER
            SELECT_ADDRESS, PICKUP, PRE_ORDER_DELIVER_TO, PRE_ORDER_PREPARE_FOR -> InputType.CLICK
            else -> InputType.EDIT
        }
        return PersonalInfoModel(name, App.instance().getString(name.hintResId), type, data.required, data.fields, data.value)
    }
}
