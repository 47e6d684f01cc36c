package com.norneno.domain.managers

import android.util.Patterns
import androidx.annotation.DrawableRes
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.User
import com.norneno.data.dto.settings.Currency
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.domain.App
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleModel

/** Checks form rows, gives their icons and carries their values to and from the saved User. */
class TextDataManager {
    /**
     * Rows count as phones by name here, or by their textDataType being PHONE.
     */
    private val phones = setOf(SENDER_PHONE, RECIPIENT_PHONE, CLIENT_PHONE, CANDIDATE_PHONE)

    /**
     * The error of the first row that fails, or null when all pass: a required row must not be
     * empty; with a rule, a phone must have as many digits as its mask (the row's or the rule's).
     */
    fun validate(inputs: Map<TitleModel, InputView>, rule: Currency?): String? {
        // Rows are checked in the map's iteration order, so the error of the first failing row
        // wins.
        for ((model, view) in inputs) {
            val value = view.getTextValue()
            val error = when {
                // An empty optional row passes every check, the phone check included.
                value.isEmpty() -> if (model.requiredModel()) R.string.error_field_required else null
                // Without a rule no phone is checked; the row's forced mask takes precedence over
                // the rule's mask.
                rule != null && (model.modelName in phones || model.textDataType() == TextDataType.PHONE)
                        && !isPhone(value, model.forcePhoneMask() ?: rule.phoneMask) -> R.string.error_field_phone
                else -> null
            }
            // The message string takes the row's title as its format argument.
            if (error != null) return App.instance().getString(error, model.title)
        }
        return null
    }

    /**
     * Only digit counts are compared: mask "+7 (###) ###-##-##" counts 11, so any value with 11
     * digits passes. Without a mask, Android's general phone pattern decides.
     */
    private fun isPhone(value: String, mask: String?) =
        if (mask == null) Patterns.PHONE.matcher(value).matches()
        else value.count(Char::isDigit) == mask.count { it == '#' || it.isDigit() }

    /**
     * 0 means the row has no icon.
     */
    @DrawableRes
    fun iconFor(name: TextDataModelName): Int = when (name) {
        in phones -> R.drawable.ic_field_phone
        ADDRESS_STREET, ADDRESS_HOUSE, ADDRESS_FLAT, SELECT_ADDRESS, PICKUP, CLIENT_ADDRESSES -> R.drawable.ic_field_address
        PRE_ORDER_DELIVER_TO, PRE_ORDER_PREPARE_FOR, CLIENT_BIRTHDAY -> R.drawable.ic_field_time
        PAYMENT_TYPE, CHANGE, CLIENT_BALANCE_BONUSES -> R.drawable.ic_field_payment
        else -> 0
    }

    /** Stores the typed (EDIT) rows' values in user. */
    fun applyToUser(user: User, inputs: Map<TitleModel, InputView>): User {
        // Changes the given user and returns the same object.
        inputs.forEach { (model, view) -> if (model.inputType == InputType.EDIT) user.setData(model.modelName, view.getTextValue()) }
        return user
    }

    /** Puts user's saved values into the typed (EDIT) rows. */
    fun fillViews(inputs: Map<TitleModel, InputView>, user: User) {
        // Rows with no saved value keep their current text.
        inputs.forEach { (model, view) ->
            if (model.inputType == InputType.EDIT) user.getData(model.modelName)?.let { view.setTextValue(it) }
        }
    }
}
