/*
 * Binds one title-list row view to a TitleModel. TitleListHolder looks up the row's icon, text
 * input and divider. `bind` picks the icon and attaches a phone mask or referral-code formatting
 * when the model calls for it. It then copies the title, message, icon-click, required, bold,
 * color and visibility settings onto the input and row. `text` reads and writes the input's value,
 * and `setVisible` toggles the row and the input together.
 */
package com.norneno.presentation.base.view.titlelist

import android.view.View
import android.widget.ImageView
import app.core.data.config.phone.getPhoneMask
import app.core.extensions.changeVisibility
import app.core.extensions.findView
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.managers.TextDataManager
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.utils.MaskHelper
import com.norneno.presentation.utils.StringUtils

data class TitleListHolder(
    val itemView: View
) {
    val iconView by itemView.findView<ImageView>(R.id.title_list_item_icon)
    val inputView by itemView.findView<TextInputView>(R.id.title_list_item_text)
    val dividerView by itemView.findView<View>(R.id.title_list_item_divider)

    fun bind(model: TitleModel, dataManager: TextDataManager) {
        // An icon id of 0 in the model means none was set, so the manager's icon for the model
        // name is used instead.
        val icon = if (model.icon != 0) model.icon else dataManager.iconFor(model.modelName)

        iconView.setImageResource(icon)

        // Four phone model names, or any model whose text type is PHONE, get the phone mask.
        if (model.modelName == TextDataModelName.SENDER_PHONE
            || model.modelName == TextDataModelName.RECIPIENT_PHONE
            || model.modelName == TextDataModelName.CLIENT_PHONE
            || model.modelName == TextDataModelName.CANDIDATE_PHONE
            || model.textDataType() == TextDataType.PHONE
        ) {
            val phoneMask = getPhoneMask(model.forcePhoneMask())
            val phoneWatcher = MaskHelper.phoneMasker.create(phoneMask, inputView.editView)
            inputView.phoneWatcher = phoneWatcher
            // The count change is made only when the masker returned a watcher; a null watcher
            // leaves the input's count setting as it was.
            if(phoneWatcher != null) inputView.setMaxCount(0,false)
        }
        if (model.modelName == TextDataModelName.CLIENT_REFERRAL_CODE) {
            StringUtils.StringFormatter.format(inputView.editView)
            inputView.setMaxCount(0,false)
        }

        inputView.setTitleHint(model.title)
        inputView.setMessage(model.message)
        inputView.setIconEnabled(model.switchClick())
        inputView.setRequired(model.requiredModel())

        model.textValueBold()?.let {
            inputView.setTextValueBold(it)
        }
        // A color of 0 counts as unset, so the input keeps its current text color.
        if (model.textColor() != 0)
            inputView.setTextColor(model.textColor())

        itemView.changeVisibility(model.isVisible())
    }

    var text: String
        get() = inputView.getTextValue()
        set(value) {
            inputView.setTextValue(value, false)
        }

    fun setVisible(visible: Boolean) {
        itemView.changeVisibility(visible)
        inputView.changeVisibility(visible)
    }
}
