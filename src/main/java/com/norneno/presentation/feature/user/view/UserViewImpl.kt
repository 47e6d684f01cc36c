/*
 * Shows a client's profile as a title list and lets the user switch the name and birthday fields
 * between read-only and edit mode. setClient rebuilds the list, finds the name and birthday
 * inputs, stores their values as the saved baseline and reapplies the current mode. The toolbar
 * action toggles the mode. Confirming an edit validates the name and calls the save listener only
 * when something differs from the baseline. commitEdits and resetInputs then either adopt the
 * inputs as the new baseline or restore the fields from it.
 */
package com.norneno.presentation.feature.user.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.data.config.AppConfig
import app.core.ui.common.titlelist.items.TextTitleListItem
import app.core.ui.dialog.builder.cancelButton
import app.core.ui.dialog.builder.okButton
import app.core.ui.dialog.builder.positiveButton
import app.core.extensions.copyToClipboard
import app.core.extensions.createViewDialog
import app.core.extensions.formatNumber
import app.core.extensions.formatPrice
import app.core.extensions.getPrimaryColor
import app.core.extensions.getRouter
import app.core.extensions.hideKeyboard
import app.core.extensions.makeGone
import app.core.extensions.makeVisible
import app.core.extensions.showErrorDialog
import app.core.extensions.showMessageDialog
import app.core.extensions.stringOf
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.Client
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.domain.date.CalendarProvider
import com.norneno.presentation.base.navigation.ProfileScreens
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.titlelist.TitleModel
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.base.view.toolbar.ToolbarAction
import com.norneno.presentation.base.view.wheelPicker.DateTimeWheelPicker
import com.norneno.presentation.utils.StringUtils
import java.util.Calendar

class UserViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), UserView {

    private var logoutListener: (() -> Unit)? = null
    private var toolbarItem: ToolbarAction? = null
    /**
     * Drives the toolbar icon and the input modes; setupToolbar applies the initial NONE value,
     * and renderClient reapplies whatever value is current.
     */
    private var state: EditState = EditState.NONE
    private var nameView: InputView? = null
    private var birthdayView: InputView? = null
    /**
     * savedName and savedBirthday are the committed baseline that the toolbar compares against.
     */
    private var savedName: String? = null
    private var savedBirthday: String? = null
    /**
     * The pending birthday in the raw form returned by datePicker.getDate(), not the formatted
     * text shown in the field; save and comparison use this value.
     */
    private var birthday: String? = null
    private var saveListener: ((String?, String?) -> Unit)? = null
    /**
     * Lazy because the dialog reads datePicker, which is declared later. An eager initializer
     * would run before datePicker is assigned.
     */
    private val dateTimeDialog: AlertDialog by lazy {
        context.createViewDialog(message = stringOf(R.string.general_error_birthday),
            view = datePicker) {
            okButton {
                // The field receives the display text while the birthday property receives the raw
                // date, so the two can be in different formats.
                val formattedDate = datePicker.getFormattedDate()
                birthdayView?.setTextValue(formattedDate)
                birthday = datePicker.getDate()
            }
        }
    }
    // The latest selectable birth year is 11 years before the current one
    private val datePicker: DateTimeWheelPicker =
        DateTimeWheelPicker(context).apply { maxYear = CalendarProvider.now().get(Calendar.YEAR) - 11 }

    private enum class EditState { NONE, EDIT }

    /**
     * The toolbar and buttons exist only after inflation, so the wiring happens here rather than
     * in the constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<PrimaryButtonView>(R.id.userButton).text = stringOf(R.string.general_logout)
        findViewById<PrimaryButtonView>(R.id.userButton)
            .setOnClickListener { logoutListener?.invoke() }
        findViewById<SwipeRefreshLayout>(R.id.userRefresh)
            .setColorSchemeColors(context.getPrimaryColor())
        setupToolbar()
    }

    /**
     * Each call installs a new refresh listener that replaces the previous one.
     */
    override fun setOnRefreshListener(listener: () -> Unit) {
        findViewById<SwipeRefreshLayout>(R.id.userRefresh)
            .setOnRefreshListener { listener.invoke() }
    }

    /**
     * The picker is seeded with the client's birth date so the dialog opens on it; with a null
     * date the picker keeps its previous value.
     */
    override fun setClient(client: Client?) {
        renderClient(client)
        client?.dateOfBirth?.let { datePicker.setDate(it) }
    }

    /**
     * The field is restored through datePicker.formatDate because savedBirthday holds the raw
     * date. The pending birthday is reset even when no fields exist yet.
     */
    override fun resetInputs() {
        nameView?.setTextValue(savedName)
        birthdayView?.setTextValue(datePicker.formatDate(savedBirthday))
        birthday = savedBirthday
    }

    /**
     * Makes the current inputs the baseline, so a later confirm with no further changes does not
     * invoke the save listener.
     */
    override fun commitEdits() {
        savedName = nameView?.getTextValue()
        savedBirthday = birthday
    }

    override fun setOnLogoutListener(listener: () -> Unit) {
        this.logoutListener = listener
    }

    override fun setOnSaveListener(listener: (String?, String?) -> Unit) {
        this.saveListener = listener
    }

    override fun getToolbar(): FSToolbar {
        return findViewById(R.id.userToolbar)
    }

    /**
     * The separate progress view is shown only when no pull-to-refresh spinner is active, so two
     * indicators never appear together.
     */
    override fun showLoading() {
        if (!findViewById<SwipeRefreshLayout>(R.id.userRefresh).isRefreshing) {
            findViewById<View>(R.id.userProgressView).makeVisible()
        }
    }

    /**
     * Clears both indicators, whichever one was shown.
     */
    override fun hideLoading() {
        if (findViewById<SwipeRefreshLayout>(R.id.userRefresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.userRefresh).isRefreshing = false
        }
        findViewById<View>(R.id.userProgressView).makeGone()
    }

    /**
     * Adds one action per call; setState(NONE) at the end sets the pencil icon before any client
     * is rendered.
     */
    private fun setupToolbar() {
        val toolbarAction = ToolbarAction()
        getToolbar().addAction(toolbarAction)
        toolbarItem = toolbarAction
        // The label lets the empty-name check leave only this click handler, so the mode stays
        // EDIT and the user can correct the name.
        toolbarAction.onClick = setClickAction@{
            if (state == EditState.EDIT) {
                val name = nameView?.getTextValue()
                // A local copy of the pending birthday is used for the save call and the change
                // check.
                val birthday = birthday
                if (name.isNullOrEmpty()) {
                    context.showErrorDialog(R.string.auth_error_empty_name) {
                        okButton { }
                    }
                    return@setClickAction
                }
                // For example, an unchanged name with an unchanged birthday skips the save but
                // still returns to NONE below. The baseline itself is updated only by commitEdits
                // or renderClient.
                if (name != savedName || birthday != savedBirthday) {
                    saveListener?.invoke(name, birthday)
                }
            }
            hideKeyboard()
            // In NONE mode a click skips the block above and just enters EDIT.
            toggleState()
        }
        setState(EditState.NONE)
    }

    /**
     * The views are accessed null-safely because they stay null until a client has been rendered.
     */
    private fun setState(state: EditState) {
        this.state = state
        when (state) {
            EditState.NONE -> {
                toolbarItem?.icon = R.drawable.ic_pencil
                nameView?.setInputViewType(InputType.TEXT)
                birthdayView?.setInputViewType(InputType.TEXT)
                birthdayView?.setOnInputClickListener(null)
            }
            EditState.EDIT -> {
                nameView?.setInputViewType(InputType.EDIT)
                // In EDIT mode the birthday field is click-only and opens the picker dialog; NONE
                // clears that click listener.
                birthdayView?.setInputViewType(InputType.CLICK)
                toolbarItem?.icon = R.drawable.ic_done
                birthdayView?.setOnInputClickListener(OnClickListener {
                    dateTimeDialog.show()
                })
            }
        }
    }

    private fun toggleState() {
        if (this.state == EditState.NONE) setState(EditState.EDIT)
        else setState(EditState.NONE)
    }


    /**
     * Gender is added only when present. Balance appears only with bonus logic enabled and is
     * clickable only when isCheckout is true. The referral code needs both flags. Addresses always
     * comes last, with no value.
     */
    private fun createTitleItems(client: Client): MutableList<TitleModel> =
        mutableListOf<TitleModel>().apply {
            add(TextTitleListItem(
                CLIENT_USER_ID,
                stringOf(CLIENT_USER_ID.hintResId),
                client.userId
            ))
            add(TextTitleListItem(
                CLIENT_PHONE,
                stringOf(CLIENT_PHONE.hintResId),
                client.phone
            ))
            add(TextTitleListItem(
                CLIENT_NAME,
                stringOf(CLIENT_NAME.hintResId),
                client.name
            ))
            add(TextTitleListItem(
                CLIENT_BIRTHDAY,
                stringOf(CLIENT_BIRTHDAY.hintResId),
                datePicker.formatDate(client.dateOfBirth)
            ))
            client.gender?.let {
                add(TextTitleListItem(
                    CLIENT_GENDER,
                    stringOf(CLIENT_GENDER.hintResId),
                    stringOf(it.hintRes)
                ))
            }
            if (AppConfig.isBonusLogicEnabled()) {
                add(TextTitleListItem(
                    CLIENT_BALANCE_BONUSES,
                    stringOf(CLIENT_BALANCE_BONUSES.hintResId),
                    client.balance?.let { formatPrice(it) },
                    inputType = if (AppConfig.isCheckout()) InputType.CLICK else InputType.TEXT))
            }

            if (AppConfig.isBonusLogicEnabled() && AppConfig.isRefferalFeaturesEnabled()) {
                add(TextTitleListItem(
                    CLIENT_REFERRAL_CODE,
                    stringOf(CLIENT_REFERRAL_CODE.hintResId),
                    StringUtils.formatCode(client.promoCode),
                    inputType = InputType.CLICK))
            }

            add(TextTitleListItem(
                CLIENT_ADDRESSES,
                stringOf(CLIENT_ADDRESSES.hintResId),
                null,
                inputType = InputType.CLICK
            ))
        }

    private fun renderClient(client: Client?) {
        // The container is cleared on every call, so a null client leaves it empty.
        findViewById<LinearLayout>(R.id.userContainer).removeAllViews()
        client?.let {
            val titleListView = TitleListView(context)
            titleListView.setData(null, createTitleItems(it))
            findViewById<LinearLayout>(R.id.userContainer).addView(titleListView)
            // Picks the input view whose model name matches; the field stays null if the list
            // produced no such input.
            this.nameView = titleListView.inputViews.firstNotNullOfOrNull { (k,v) ->
                if (k.modelName == CLIENT_NAME) v else null
            }
            this.birthdayView = titleListView.inputViews.firstNotNullOfOrNull { (k,v) ->
                if (k.modelName == CLIENT_BIRTHDAY) v else null
            }
            // Re-rendering replaces the baseline and the pending birthday with the client's
            // values, discarding any unsaved pick.
            savedName = it.name
            savedBirthday = it.dateOfBirth
            birthday = it.dateOfBirth
            // The new fields take the current mode, so a render while editing keeps them editable.
            setState(state)

            // Clicks on addresses and bonus balance navigate to their screens, and the referral
            // code opens a description dialog; other items do nothing.
            titleListView.setClickListener { model ->
                when (model) {
                    CLIENT_ADDRESSES -> getRouter().navigateTo(ProfileScreens.addressesScreen(false), false)
                    CLIENT_REFERRAL_CODE -> {
                        // Missing bonus settings fall back to 0.0 for each amount.
                        val inviterBonus = AppConfig.getBonusesSettings()
                            ?.ruleSettings?.accrual?.referral?.inviter ?: 0.0
                        val invitedBonus = AppConfig.getBonusesSettings()
                            ?.ruleSettings?.accrual?.referral?.invited ?: 0.0
                        val accrualRefferalPercent = AppConfig.getBonusesSettings()
                            ?.ruleSettings?.accrual?.referral?.percent ?: 0.0

                        var bonusDescription = String.format(
                            stringOf(R.string.bonus_refferal_code_description),
                                    formatPrice(inviterBonus),
                                    formatPrice(invitedBonus)
                        )

                        // The percent sentence is appended only for a positive rate; for 5.0 it
                        // receives formatNumber of 5.0 and a literal "%" as format arguments.
                        if (accrualRefferalPercent > 0) {
                            bonusDescription += " " + String.format(
                                stringOf(R.string.bonus_refferal_code_description_percent),
                                accrualRefferalPercent.formatNumber(),
                                "%"
                            )
                        }

                        context.showMessageDialog(bonusDescription) {
                            positiveButton(R.string.general_copy_code) {
                                val label = String.format(stringOf(
                                    R.string.general_copy_code_title
                                ), stringOf(R.string.app_name))
                                // The raw promoCode is copied, not the StringUtils.formatCode text
                                // shown in the list.
                                context.copyToClipboard(label, it.promoCode)
                            }
                            cancelButton { }
                        }
                    }

                    CLIENT_BALANCE_BONUSES -> getRouter().navigateTo(ProfileScreens.bonusesScreen(), false)
                    else -> { }
                }
            }
        }
    }
}
