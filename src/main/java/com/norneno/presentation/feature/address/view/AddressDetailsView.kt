/*
 * Provides a form view for creating or editing an address. setItems resets the field list with two
 * fixed fields, name and type, placed ahead of the caller's fields. populateFields then turns
 * those fields into models, builds a TitleListView inside addressGroup, and keeps its input views
 * keyed by TitleModel. fillAddress must come after setItems, because it writes only into inputs
 * that already exist; it also remembers the address, so buildAddress marks the result "update"
 * with that id rather than "add". The button validates the inputs and reports either the error
 * text or the built Address through the callbacks given to setCallbacks.
 */
package com.norneno.presentation.feature.address.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import app.core.extensions.ResourceUtils
import app.core.extensions.hide
import app.core.extensions.lazyView
import app.core.extensions.show
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.address.AddressType
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.managers.PersonalInfoFactory
import com.norneno.domain.managers.TextDataManager
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.inputView.InputSpinnerListener
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.titlelist.TitleModel

class AddressDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttrs: Int = 0
) : RelativeLayout(context, attrs, defStyleAttrs), AddressDetailsContract {
    // нач. значение - "Домашний адрес"
    // см. модель AddressType
    private var addressType: AddressType = AddressType.HOME
    /**
     * Null means the form is creating a new address; set only by fillAddress.
     */
    private var address: Address? = null

    private val addressGroup by lazyView<ViewGroup>(R.id.address_details_fields)
    private val addressButton by lazyView<Button>(R.id.address_details_button)
    private val addressProgress by lazyView<View>(R.id.address_details_progress_view)
    private val items = mutableListOf<TextData>()
    /**
     * Refilled on every populateFields, so it always mirrors the rows of the current
     * TitleListView.
     */
    private val inputViews = mutableMapOf<TitleModel, InputView>()
    private val validator = TextDataManager()

    private var titleList: TitleListView? = null

    private var successCallback: ((Address?) -> Unit)? = null
    private var failureCallback: ((String) -> Unit)? = null

    override fun setCallbacks(addressSuccess: (Address?) -> Unit, addressFailure: (String) -> Unit) {
        successCallback = addressSuccess
        failureCallback = addressFailure
    }

    // добавляем название и тип адреса в начало спска
    private fun addDefaultFields() {
        val addressName = TextData(TextDataModelName.ADDRESS_NAME.toString(), true, PersonalFields.ADDRESS, value = null)
        val addressType = TextData(TextDataModelName.ADDRESS_TYPE.toString(), true, PersonalFields.ADDRESS, value = null)
        // Because setItems clears the list before calling this, the name and type fields always
        // come first, followed by the caller's items.
        items.addAll(0, listOf(addressName, addressType))
    }

    override fun fillAddress(address: Address) {
        this.address = address
        addressButton.text = ResourceUtils.getString(R.string.general_save)
        inputViews.forEach {
            when (it.key.modelName) {
                // заполняем тип
                TextDataModelName.ADDRESS_TYPE -> {
                    val type = address.getData(TextDataModelName.ADDRESS_TYPE) ?: ""
                    val typeIndex = try {
                        // A stored type equal to an AddressType constant name selects that
                        // constant's ordinal. Missing data becomes "", which valueOf rejects, so
                        // the catch falls back to index 0.
                        AddressType.valueOf(type).ordinal
                    } catch (e: Exception) {
                        // дефолтное значение - первое в списоке
                        0
                    }

                    it.value.selectIndex(typeIndex)
                }
                // заполняем остальные поля
                else -> it.value.setTextValue(address.getData(it.key.modelName))
            }
        }
    }

    private fun buildAddress(): Address {
        val address = Address()
        // Every input contributes its current text under its model name, including fields left
        // empty.
        inputViews.forEach { address.setData(it.key.modelName, it.value.getTextValue()) }

        // проверяем какое действие был выполнено - обновление или добавление
        if (this.address == null) {
            address.setAction("add")
        } else {
            address.setAction("update")
            // The id comes from the address given to fillAddress, so an edit keeps pointing at the
            // same record.
            address.setAddressId(this.address?.id)
        }

        return address
    }

    private fun populateFields() {
        // Rows of an earlier setItems give way to the new ones.
        titleList?.let(addressGroup::removeView)
        inputViews.clear()
        val models = mutableListOf<PersonalInfoModel>()
        // Items for which PersonalInfoFactory returns null are dropped and get no input row.
        items.forEach { PersonalInfoFactory.create(it)?.let(models::add) }

        titleList = TitleListView(context).apply {
            this.setSpinnerListenerCreator {
                when (it) {
                    // Слушатель для выбора типа адреса
                    TextDataModelName.ADDRESS_TYPE -> {
                        object : InputSpinnerListener {
                            override fun onItemSelected(item: String, index: Int) {
                                // The spinner index maps straight to an AddressType ordinal,
                                // because the spinner items are built from AddressType.values() in
                                // the same order.
                                addressType = AddressType.values()[index]
                                titleList?.setIcon(addressType.iconRes, TextDataModelName.ADDRESS_TYPE)
                            }
                        }
                    }
                    else -> null
                }
            }
            setSpinnerItemsCreator { modelName ->
                when (modelName) {
                    TextDataModelName.ADDRESS_TYPE -> AddressType.values().map { it.toString() }
                    else -> null
                }
            }
            // The first argument is passed as null.
            populate(null, models, addressGroup)
        }

        // The elvis fallback keeps inputViews empty rather than failing if the list exposes no
        // input views.
        inputViews.putAll(titleList?.inputViews ?: mapOf())
        addressGroup.addView(titleList)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        addressButton.setOnClickListener {
            // A null result means every input passed validation; any non-null string goes to the
            // failure callback unchanged.
            val error = validator.validate(inputViews, null)
            // buildAddress runs only after validation succeeds, so an invalid form never produces
            // an Address.
            if (error != null) failureCallback?.invoke(error) else successCallback?.invoke(buildAddress())
        }
    }

    override fun showProgress() {
        // The fields and the button are hidden together so the user cannot submit again while a
        // request is in progress.
        addressProgress.show()
        addressButton.hide()
        addressGroup.hide()
    }

    override fun hideProgress() {
        addressProgress.hide()
        addressButton.show()
        addressGroup.show()
    }

    override fun setItems(items: List<TextData>) {
        // Replacing the whole list, rather than appending to it, keeps the default fields from
        // being added twice across repeated calls.
        this.items.clear()
        addDefaultFields()
        this.items.addAll(items)

        populateFields()
    }
}
