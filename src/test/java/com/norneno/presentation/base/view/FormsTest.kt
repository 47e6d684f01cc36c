/*
 * Builds forms with TitleListView from row models inside a BaseActivity and checks what the rows
 * show and report: titles with required marks, hidden rows, spinner choices, click rows, typed
 * values and disabled fields. The second test goes through PersonalInfoFactory and
 * TextDataManager. A phone mask set through AppConfig formats the digits typed, validation gives a
 * message naming the failing field, and values move from the views into a User and back into a
 * fresh form.
 */
package com.norneno.presentation.base.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.common.ui.base.activity.BaseActivity
import app.common.ui.screens.auth.fields.TextFieldModel
import app.core.data.config.AppConfig
import app.core.data.config.CurrencyConfig
import app.core.ui.views.inputs.models.InputModel
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.TextData
import com.norneno.data.dto.User
import com.norneno.data.dto.settings.Currency
import com.norneno.data.dto.settings.Settings
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.domain.managers.PersonalInfoFactory
import com.norneno.domain.managers.TextDataManager
import com.norneno.presentation.base.view.inputView.InputSpinnerListener
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.titlelist.TitleModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Forms built by TitleListView from row models, and their validation. */
@RunWith(AndroidJUnit4::class)
class FormsTest {
    private val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    /**
     * setUp runs before populate, so the spinner creators are in place when the rows are built.
     * The list sits in its own container, which becomes the activity's content.
     */
    private fun form(models: List<TitleModel>, setUp: TitleListView.() -> Unit = {}) = TitleListView(activity).apply {
        val container = LinearLayout(activity)
        setUp()
        populate(null, models, container)
        container.addView(this)
        activity.setContentView(container)
    }

    /**
     * Takes the i-th entry of inputViews in iteration order; the tests rely on that order
     * following the model order.
     */
    private fun TitleListView.input(i: Int) = inputViews.values.elementAt(i) as TextInputView

    private fun TextInputView.title() = findViewById<TextView>(R.id.text_input_title).text.toString()

    @Test
    fun rowsWithHintsSpinnerClickAndTypedValues() {
        // A row that exists but isn't visible: it is still counted as a child and gets a view,
        // shown as GONE.
        val hidden = object : TitleModel {
            override val modelName = CLIENT_USER_ID
            override val title = "Id"
            override fun isVisible() = false
        }
        var picked = ""
        var clicked = ""
        var typed = ""
        val list = form(listOf(
            TextFieldModel(CLIENT_NAME, "Name"),
            TextFieldModel(CLIENT_BIRTHDAY, "Birthday", false, InputType.CLICK, false),
            TextFieldModel(CLIENT_GENDER, "Gender", false, InputType.SPINNER, false),
            hidden
        )) {
            // Only the gender row gets items; null leaves the other rows without a list.
            setSpinnerItemsCreator { if (it == CLIENT_GENDER) listOf("Male", "Female") else null }
            // The creator receives the row's model name as it, which the listener puts into picked
            // along with the item and index.
            setSpinnerListenerCreator {
                object : InputSpinnerListener {
                    override fun onItemSelected(item: String, position: Int) { picked = "$it $item $position" }
                }
            }
        }
        list.setListener { name, value -> typed = "$name $value" }
        list.setClickListener { clicked = it.name }
        assertEquals(4, list.childCount)
        // The first row is required and gets the star; the others are not.
        assertEquals(listOf("Name*", "Birthday", "Gender", "Id"), (0..3).map { list.input(it).title() })
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(list.getChildAt(2).visibility, list.getChildAt(3).visibility))

        // The value reaches the listener trimmed, as "Anna".
        list.input(0).editView.setText("Anna ")
        list.input(1).performClick()
        list.input(2).setTextValue("Female")
        // Other isn't among the items, so the value stays Female and the listener isn't called
        // again.
        list.input(2).setTextValue("Other")
        assertEquals(listOf("CLIENT_NAME Anna", "CLIENT_BIRTHDAY", "CLIENT_GENDER Female 1", "Female"),
            listOf(typed, clicked, picked, list.input(2).getTextValue()))
        // A disabled click row no longer reaches the click listener.
        list.setFieldEnabled(CLIENT_BIRTHDAY, false)
        clicked = ""
        list.input(1).performClick()
        assertEquals("", clicked)
    }

    @Test
    fun phoneMaskAndValidation() {
        // Each # in the mask takes one typed digit after the fixed +7 prefix.
        AppConfig.update(Settings(currency = Currency(phoneMask = "+7 (###) ###-##-##")))
        // An address-type location model gives no row at all.
        assertNull(PersonalInfoFactory.create(TextData(SELECT_LOCATION.name, false, PersonalFields.ADDRESS, null)))
        // The name is given in lower case and still acts as CLIENT_NAME, as setFieldValue and
        // applyToUser below show.
        val models = listOf(TextData("CLIENT_PHONE", true, PersonalFields.ADDITIONAL, null),
            TextData("client_name", true, PersonalFields.ADDITIONAL, null),
            TextData("ORDER_COMMENT", false, PersonalFields.ADDITIONAL, null)).map { PersonalInfoFactory.create(it)!! }
        val list = form(models)
        val manager = TextDataManager()
        val rule = CurrencyConfig.getValidationRule(true)
        // With the phone empty, the first message names the required phone field.
        assertEquals("Fill in “Phone”", manager.validate(list.inputViews, rule))

        val phone = list.input(0)
        phone.editView.setText("900")
        list.setFieldValue(CLIENT_NAME, "Anna")
        // Three digits fill the mask only up to what was typed. The value drops the spaces and
        // brackets, giving "+7900".
        assertEquals(listOf("+7 (900", "+7900"), listOf(phone.editView.text.toString(), phone.getTextValue()))
        assertEquals("Check the phone number in “Phone”", manager.validate(list.inputViews, rule))
        // Without a rule the same half-typed phone passes, so only the rule checks the number's
        // length.
        assertNull(manager.validate(list.inputViews, null))

        phone.editView.setText("")
        "9001234567".forEach { phone.editView.append(it.toString()) }
        assertEquals(listOf("+7 (900) 123-45-67", "+79001234567"), listOf(phone.editView.text.toString(), phone.getTextValue()))
        assertNull(manager.validate(list.inputViews, rule))

        // The phone is stored as its bare value, and the empty comment as "".
        val user = manager.applyToUser(User(), list.inputViews)
        assertEquals(listOf("+79001234567", "Anna", ""), listOf(CLIENT_PHONE, CLIENT_NAME, ORDER_COMMENT).map { user.getData(it) })
        val restored = form(models)
        // The stored "+79001234567" goes back through the mask on the way into the view.
        manager.fillViews(restored.inputViews, user)
        assertEquals("+7 (900) 123-45-67", restored.input(0).editView.text.toString())
        restored.setFieldValue(CLIENT_PHONE, "")
        // Setting "" clears the field completely, with no prefix left behind.
        assertEquals("", restored.input(0).editView.text.toString())
    }
}
