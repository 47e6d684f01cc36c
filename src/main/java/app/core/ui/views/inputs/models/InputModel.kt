package app.core.ui.views.inputs.models

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleModel

/** A sign-in or registration form row: the field, its title, input type and whether it must be filled. */
class InputModel(
    override val modelName: TextDataModelName,
    override val title: String,
    override val singleLine: Boolean = true,
    override val inputType: InputType = InputType.EDIT,
    private val isRequired: Boolean = true
) : TitleModel {
    /**
     * Fields are required unless built with isRequired = false.
     */
    override fun requiredModel() = isRequired
}
