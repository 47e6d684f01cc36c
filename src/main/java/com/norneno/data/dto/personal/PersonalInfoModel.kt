package com.norneno.data.dto.personal

import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleModel

/** A checkout or address form row made from a server field (PersonalInfoFactory), in its group. */
class PersonalInfoModel(
    override val modelName: TextDataModelName,
    override val title: String,
    override val inputType: InputType,
    var required: Boolean,
    val group: PersonalFields?,
    override val value: String?
) : TitleModel {
    /**
     * required is a var, so the form may change whether a field is required after creating it;
     * this reads the current value.
     */
    override fun requiredModel() = required
}
