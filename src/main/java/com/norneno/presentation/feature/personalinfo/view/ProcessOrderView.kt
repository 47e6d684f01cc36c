/*
 * Builds and runs a checkout form: updatePayments filters the region's payment methods by the
 * basket's delivery mode, groups the configured fields into TitleListView sections and fills them
 * from the saved user. The view tracks the chosen payment, pickup address and delivery time as
 * shared state, which change, address and time callbacks keep current. The send buttons validate
 * the inputs, save the user, check the time and then pass an order JSON to OrderListener, picking
 * the method by payment type. Injection happens in onFinishInflate, so updatePayments must come
 * after it, and updateAddresses, selectAddress and showNewAddress only affect sections that
 * updatePayments has built.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.animation.Animator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.DeliveryMethod
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.payment.PaymentType
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.CHANGE
import com.norneno.data.dto.textdata.TextDataModelName.PAYMENT_TYPE
import com.norneno.data.dto.textdata.TextDataModelName.PICKUP
import com.norneno.data.dto.textdata.TextDataModelName.PRE_ORDER_DELIVER_TO
import com.norneno.data.dto.textdata.TextDataModelName.PRE_ORDER_PREPARE_FOR
import com.norneno.data.dto.textdata.TextDataModelName.SELECT_ADDRESS
import com.norneno.domain.App
import com.norneno.domain.Basket
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.managers.ApiSettingsHolder
import com.norneno.domain.managers.OrderManager
import com.norneno.domain.managers.PersonalInfoFactory
import com.norneno.domain.managers.PickupAddressHelper
import com.norneno.domain.managers.TextDataManager
import com.norneno.domain.payment.GooglePayConfig
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.ProgressView2
import com.norneno.presentation.base.view.inputView.InputSpinnerListener
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.base.view.titlelist.TitleListHolder
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.titlelist.TitleModel
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.google.gson.JsonObject
import shared.app.common.analytics.Analytics
import app.core.data.config.AppConfig.AppSettings
import app.core.data.session.AuthState
import app.core.data.config.CurrencyConfig
import app.core.extensions.bindView
import app.core.extensions.gone
import app.core.extensions.isNotNullOrEmpty
import app.core.extensions.localize
import app.core.extensions.showError
import app.core.extensions.showErrorRes
import app.core.extensions.visible
import core.common.feature.checkout.preorder.time.DeliveryTimeHelper
import java.util.Calendar
import javax.inject.Inject

/**
 * A RelativeLayout holding the whole order form; it shows progress through the inner progress_view
 * rather than drawing it itself.
 */
class ProcessOrderView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr), ProgressView2 {

    // Receives the finished order JSON; submitPayment calls exactly one of these, chosen by the
    // selected payment's type, and the host carries out the actual payment.
    interface OrderListener {
        fun onUrlPayment(order: JsonObject, urlBack: UrlBack)
        fun onCashPayment(order: JsonObject)
        fun onMerchantPayment(order: JsonObject, id: String, gateway: String)
    }

    // These lateinit fields are filled by the inject call in onFinishInflate, and any earlier use
    // throws; isPickupBasket reads basket, so updatePayments also depends on this.
    @Inject lateinit var norneNoController: NorneNoController
    @Inject lateinit var basket: Basket
    @Inject lateinit var orderManager: OrderManager

    var listener: OrderListener? = null
    // The row for the change field, looked up lazily in selectPayment and reset to null whenever
    // the form is rebuilt.
    private var changeFieldView: TitleListHolder? = null
    // Taken from the configured change field's required flag in buildPrepaymentItems;
    // selectPayment makes the change field required only when this is set and the payment is cash.
    private var changeRequired = false
    // The section views below are assigned in addFieldViews and stay null until a form with that
    // group has been built.
    private var additionalView: TitleListView? = null
    private var addressView: TitleListView? = null
    private var prepaymentView: TitleListView? = null
    private var pickupAddress: PickupAddress? = null

    private var selectedTime: Calendar? = null
    private var timeInputView: TextInputView? = null

    // The current payment; null means nothing has been picked yet, which tells selectPayment not
    // to animate the button swap.
    private var payment: Payment? = null

    // Set at the start of updatePayments and read by buildPrepaymentItems, so it must be stored
    // before the fields are built.
    private var orderPrice = 0.0
    var selectUserAddressListener: (() -> Unit)? = null
    var selectLocationListener: (() -> Unit)? = null
    var selectPickupAddressListener: (() -> Unit)? = null
    private var circularRevealAnimator: Animator? = null

    private val progressView by bindView<ProgressView2>(R.id.progress_view)
    private val fieldsGroup by bindView<LinearLayout>(R.id.all_fields_group)
    // Maps each field model of every section to its input view; validation, saving and order
    // building all read this one map.
    private val inputViews = mutableMapOf<TitleModel, InputView>()
    private val sendOrderButton by bindView<View>(R.id.send_order)
    private val sendOrderButtonGP by bindView<View>(R.id.send_order_gp)

    // Moves values between user and inputViews in both directions and validates them before
    // sending.
    private val orderFormState = TextDataManager()
    private val timeHelper = DeliveryTimeHelper()

    // A working copy of the session user: section listeners write edits into it, and saveUser
    // writes it back to AuthState.
    private var user = AuthState.user

    // Read from the basket on every access, so a change of delivery mode shows up on the next
    // rebuild.
    private val isPickupBasket: Boolean get() = basket.isPickup()

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Must run before initSendButtons and before any rebuild, because both use injected
        // fields.
        App.instance().appComponent().inject(this)

        initSendButtons()
        findViewById<FSToolbar>(R.id.personal_toolbar).setNavigationClickListener {
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Saving on detach keeps what the user typed, and the chosen payment, even when no order
        // was sent.
        saveUser()

        circularRevealAnimator?.cancel()
    }

    private fun saveUser() {
        // Copies the current inputs into the user; the payment id is stored so selectSavedPayment
        // can restore the choice next time.
        user = orderFormState.applyToUser(user, inputViews)
        user.paymentTypeId = this.payment?.id

        AuthState.user = user
    }

    override fun showProgress() {
        progressView.showProgress()
        // The send buttons stay disabled while progress shows, so the order cannot be sent a
        // second time during a request.
        setSendButtonsEnabled(false)
    }

    private fun setSendButtonsEnabled(enabled: Boolean) {
        sendOrderButton.isEnabled = enabled

        sendOrderButtonGP.apply {
            isEnabled = enabled
            // Only the payment-provider button is dimmed when disabled; the plain button keeps its
            // own disabled look.
            alpha = if (enabled) 1f else 0.4f
        }
    }

    override fun hideProgress() {
        progressView.hideProgress()
        setSendButtonsEnabled(true)
    }

    // Applies a payment choice: it sets the change field's required flag, shows the change field
    // only for cash and switches between the two send buttons.
    private fun selectPayment(payment: Payment, animationButtonChange: Boolean = true) {
        Analytics.logPaymentSelected(payment.name)

        inputViews.forEach { (model, _) ->
            if (model.modelName == CHANGE && model is PersonalInfoModel) {
                // Example: with cash chosen and changeRequired true the field becomes required;
                // switching to a card makes it optional again.
                model.required = payment.isCash && changeRequired
            }
        }
        // The change row exists only after addFieldViews, so it is looked up on first use rather
        // than at build time.
        if (changeFieldView == null) {
            changeFieldView = prepaymentView?.views?.filterKeys { it.modelName == CHANGE }?.values?.firstOrNull()
        }
        changeFieldView?.setVisible(payment.isCash)

        // The swap is animated only if a payment was already chosen, because this.payment still
        // holds the previous value here; a first choice just swaps the buttons.
        showSendButton(payment.isGooglePay, animationButtonChange && this.payment != null)

        this.payment = payment
    }

    // Rebuilds the whole form for the given total; the host calls this before any of the address
    // or selection methods.
    fun updatePayments(orderPrice: Double) {
        this.orderPrice = orderPrice

        // A payment with no delivery method is kept in both modes; otherwise PICKUP is kept only
        // for pickup baskets, COURIER only for courier, and ALL for both.
        val payments = AppSettings.regionalSettings?.payments
            ?.filter { payment ->
                payment.deliveryMethod == null
                        || isPickupBasket && payment.deliveryMethod in arrayOf(DeliveryMethod.PICKUP, DeliveryMethod.ALL)
                        || !isPickupBasket && payment.deliveryMethod in arrayOf(DeliveryMethod.COURIER, DeliveryMethod.ALL)
            }
            ?.toMutableList()

        // With no usable payment the error is shown and the old form stays unchanged.
        if (payments.isNullOrEmpty()) {
            context.showErrorRes(R.string.error_empty_payments) {}
            return
        }

        // Убираем GooglePay, если он недоступен
        if (payments.any(Payment::isGooglePay) && !GooglePayConfig.isAvailable()) {
            payments.removeAll(Payment::isGooglePay)
        }

        // google pay в топ
        moveGooglePayFirst(payments)
        // The delivery type is logged once per rebuild, after the payment list is final.
        Analytics.logDeliveryType(isPickupBasket)

        // The old sections are removed before new ones are added, so no section is shown twice.
        fieldsGroup.removeAllViews()

        // Reset before rebuilding so the first selectPayment of the new form is treated as an
        // initial pick and the button swap is not animated; the change and time views are looked
        // up again in the new form.
        payment = null
        inputViews.clear()
        changeFieldView = null
        timeInputView = null

        // If the region has no fields, no sections are built, yet saved values are still applied
        // and a payment is still selected.
        AppSettings.regionalSettings?.fields?.apply {
            buildFieldGroups(
                fields = this,
                isPickupBasket = isPickupBasket,
                payments = payments
            )
        }
        // Must follow the build, because the input views only exist once the sections have been
        // added.
        orderFormState.fillViews(inputViews, user)
        selectSavedPayment(payments)

        timeHelper.setPickupMode(isPickupBasket)
    }

    // Example: [cash, GP, card] becomes [GP, cash, card]; removeAll drops every Google Pay entry
    // and adds back only the first one.
    private fun moveGooglePayFirst(payments: MutableList<Payment>) {
        val foundGPayPayment = payments.firstOrNull {
            it.isGooglePay
        } ?: return

        payments.removeAll { it.isGooglePay }
        payments.add(0, foundGPayPayment)
    }

    // Restores the saved payment; the index also drives the spinner, because the spinner's items
    // come from this same list in the same order.
    private fun selectSavedPayment(payments: MutableList<Payment>) {
        var paymentPosition = payments.indexOfFirst { it.id == (user.paymentTypeId ?: "") }
        // If the saved payment is missing, for example a saved id no longer in the list, the first
        // payment is used; after moveGooglePayFirst this is Google Pay when it is available.
        if (paymentPosition < 0) paymentPosition = 0

        payments.getOrNull(paymentPosition)?.let {
            val paymentInputView = inputViews.filterKeys { it.modelName == PAYMENT_TYPE }
                .values
                .firstOrNull()

            paymentInputView?.selectItem(paymentPosition, false)

            // A restored choice is not animated, as it is part of building the form.
            selectPayment(it, animationButtonChange = false)
        }
    }

    // Picks the selected pickup address or the first one; the pickup row can be tapped only when
    // there are at least two to choose from.
    fun updateAddresses(addresses: List<PickupAddress>?) {
        if (addresses.isNullOrEmpty()) return

        val selectedAddress = addresses.firstOrNull { PickupAddressHelper.isSelected(it) }

        setPickupAddress(selectedAddress ?: addresses[0])

        additionalView?.setItemClickable(PICKUP, addresses.size > 1)
        additionalView?.setClickListener { type ->
            when (type) {
                PICKUP -> selectPickupAddressListener?.invoke()
                else -> Unit //no op
            }
        }
    }

    // Shows the address in the pickup row and passes it to the time helper, then clears the
    // displayed time.
    fun setPickupAddress(address: PickupAddress?) {
        pickupAddress = address

        additionalView?.setItemValue(PICKUP, address?.getShowingPickupAddress() ?: "")

        timeHelper.setPickupAddress(pickupAddress)
        // The time text is cleared because the time helper now works with the new address.
        timeInputView?.setTextValue(null)
    }

    // Puts a fresh select-location item in the address section through replaceItem and clears the
    // chosen time; nothing changes if the factory returns null.
    fun showNewAddress() {
        val addressTextData = TextData(
            name = TextDataModelName.SELECT_LOCATION.toString(),
            required = false,
            fields = PersonalFields.ADDRESS,
            value = null
        )
        val addressModel = PersonalInfoFactory.create(addressTextData)

        addressModel?.let {
            addressView?.replaceItem(addressModel)
            clearSelectedTime()
        }
    }

    // Looks up the time field lazily in the payment section, because it only exists after the form
    // is built, then resets both the stored time and the field.
    private fun clearSelectedTime() {
        if (timeInputView == null) {
            timeInputView = prepaymentView
                ?.views
                ?.filterKeys { it.modelName == PRE_ORDER_PREPARE_FOR || it.modelName == PRE_ORDER_DELIVER_TO }
                ?.values
                ?.firstOrNull()
                ?.inputView
        }

        selectedTime = null
        timeInputView?.clearText(true)
    }

    // Fills the address section from an Address; a field with no value there is cleared instead of
    // keeping an old value.
    fun selectAddress(address: Address?) {
        if (address == null) return

        // This local map shadows the field and covers only the address section; without that
        // section the call does nothing.
        val inputViews = addressView?.inputViews ?: return

        inputViews.forEach { (model, view) ->
            when (model.modelName) {
                // These model names are skipped, so the address never overwrites them.
                CHANGE,
                PAYMENT_TYPE,
                PICKUP,
                -> {
                    // no op
                }
                else -> {
                    val value = address.getData(model.modelName)
                    if (value.isNullOrEmpty()) {
                        view.clearValue()
                    } else {
                        view.setTextValueAndState(value)
                    }
                }
            }
        }
    }

    // Turns the configured fields into section models. The change field is taken out and added
    // back only in the payment section, and a pickup basket drops the address and recipient
    // sections and gets a pickup row instead.
    private fun buildFieldGroups(
        fields: List<TextData>?,
        isPickupBasket: Boolean,
        payments: List<Payment>,
    ) {
        if (fields == null) return

        // Matches by substring, ignoring case, so a field whose name contains the CHANGE name
        // counts as the change field.
        val changeTextData = fields.firstOrNull {
            it.name.contains(CHANGE.toString(), ignoreCase = true)
        }

        // groupBy and toMutableMap keep the order in which groups first appear, so sections show
        // in config order; the payment section keeps its place if the config has one, or else is
        // added last.
        val fieldsMap = fields.asSequence()
            .filter { !it.name.contains(CHANGE.toString(), ignoreCase = true) }
            .mapNotNull { PersonalInfoFactory.create(it) }
            .groupBy { it.group }
            .mapValues { it.value.toMutableList() }
            .toMutableMap()

        if (!isPickupBasket) {
            // If the config has no address group, no select-address rows are added.
            addAddressItems(fieldsMap[PersonalFields.ADDRESS])
        } else {
            addPickupItem(fieldsMap[PersonalFields.ADDITIONAL])
            fieldsMap.remove(PersonalFields.ADDRESS)
            fieldsMap.remove(PersonalFields.RECIPIENT)
        }

        val prepaymentItems = buildPrepaymentItems(
            isPickupBasket = isPickupBasket,
            payments = payments,
            changeTextData = changeTextData
        )
        // When there are no payment items, no payment section is added and any configured one is
        // kept.
        if (prepaymentItems.isNotNullOrEmpty()) {
            fieldsMap[PersonalFields.PREPAYMENT] = prepaymentItems
        }

        addFieldViews(fieldsMap = fieldsMap, isPickupBasket = isPickupBasket, payments = payments)
    }

    // Puts a required pickup row at the top of the additional section; without that section there
    // is no pickup row.
    private fun addPickupItem(items: MutableList<PersonalInfoModel>?) {
        items ?: return

        PersonalInfoFactory.create(
            TextData(
                name = PICKUP.toString(),
                required = true,
                fields = PersonalFields.ADDITIONAL,
                value = null
            )
        )?.let { items.add(0, it) }
    }

    // Puts SELECT_ADDRESS and then SELECT_LOCATION at the top of the address section, in that
    // order.
    private fun addAddressItems(items: MutableList<PersonalInfoModel>?) {
        items ?: return

        val addressTextData = TextData(
            name = SELECT_ADDRESS.toString(),
            required = false,
            fields = PersonalFields.ADDRESS,
            value = null
        )
        val mapTextData = TextData(
            name = TextDataModelName.SELECT_LOCATION.toString(),
            required = false,
            fields = PersonalFields.ADDRESS,
            value = null
        )

        val newItems = mutableListOf<PersonalInfoModel>()

        PersonalInfoFactory.let {
            it.create(addressTextData)?.let(newItems::add)
            it.create(mapTextData)?.let(newItems::add)
        }

        items.addAll(0, newItems)
    }

    // Besides building the payment-section items, this sets state: it selects the only payment
    // directly, sets changeRequired, or sets an empty payment when nothing is due.
    private fun buildPrepaymentItems(
        isPickupBasket: Boolean,
        payments: List<Payment>,
        changeTextData: TextData?,
    ): MutableList<PersonalInfoModel> {
        val items = mutableListOf<PersonalInfoModel>()

        // заказ на время? или самовывоз
        val preOrderData = AppSettings.regionalSettings?.preOrderSettings
        // Example: for a pickup basket with pre-orders turned off, a required "prepare for" time
        // field is still added.
        if (preOrderData.isEnable() || isPickupBasket) {
            val title =
                if (isPickupBasket) PRE_ORDER_PREPARE_FOR.toString() else PRE_ORDER_DELIVER_TO.toString()
            val required = ApiSettingsHolder.isPreOrderRequired() || isPickupBasket

            PersonalInfoFactory.create(
                TextData(
                    name = title,
                    required = required,
                    fields = PersonalFields.PREPAYMENT,
                    value = null
                )
            )?.let(items::add)
        }

        // способы оплаты
        if (orderPrice > 0) {
            // A spinner appears only for two or more payments; a single payment is selected at
            // once, without animation.
            if (payments.size > 1) {
                PersonalInfoFactory.create(
                    TextData(
                        name = TextDataModelName.PAYMENT_TYPE.toString(),
                        required = true,
                        fields = PersonalFields.PREPAYMENT,
                        value = null
                    )
                )?.let(items::add)
            } else {
                selectPayment(payments[0], false)
            }

            // поле Сдача

            payments.filterTo(mutableListOf()) { it.isCash }
                .takeIf { it.isNotNullOrEmpty() }
                ?.let {
                    changeTextData?.let {
                        PersonalInfoFactory.create(
                            TextData(
                                name = CHANGE.toString(),
                                required = changeTextData.required,
                                fields = PersonalFields.PREPAYMENT,
                                value = null
                            )
                        )?.let(items::add)

                        changeRequired = changeTextData.required
                    }
                }
        } else {
            payment = Payment.emptyPayment()
        }

        return items
    }

    // Creates one section view per group, in map order, and records the address, additional and
    // payment sections for later updates.
    private fun addFieldViews(
        fieldsMap: MutableMap<PersonalFields?, MutableList<PersonalInfoModel>>,
        isPickupBasket: Boolean,
        payments: List<Payment>,
    ) {
        fieldsMap.forEach { (fields, items) ->
            val containerView = when (fields) {
                PersonalFields.ADDRESS -> getAddressesView()
                PersonalFields.PREPAYMENT -> createPaymentView(payments)
                else -> TitleListView(context)
            }

            // For the payment section the description depends on the recipient group: the argument
            // is true when there is no recipient group or the basket is for pickup.
            val translatedTitle = when (fields) {
                null -> ""
                PersonalFields.PREPAYMENT -> {
                    val recipientItems =
                        fieldsMap.filterKeys { it == PersonalFields.RECIPIENT }.values.firstOrNull()
                    fields.getDescription(recipientItems == null || isPickupBasket).localize()
                }
                else -> fields.getDescription().localize()
            }
            containerView.setup(translatedTitle, items, fieldsGroup)
            // Every edit goes into user at once, so saveUser and fillViews see the latest values.
            containerView.setListener { name, value -> user.setData(name, value) }

            if (fields == PersonalFields.ADDITIONAL) {
                additionalView = containerView
            }
            if (fields == PersonalFields.ADDRESS) {
                addressView = containerView
            }
            if (fields == PersonalFields.PREPAYMENT) {
                prepaymentView = containerView
            }

            // Adds this section's inputs to the shared map used for validation and the order.
            inputViews.putAll(containerView.inputViews)

            fieldsGroup.addView(containerView)
        }
    }

    // Builds the payment section. Spinner position n maps back to payments[n], which is correct
    // only because both use the same list, and the time helper's listeners are registered here on
    // the shared timeHelper.
    private fun createPaymentView(payments: List<Payment>): TitleListView {
        return TitleListView(context).apply {
            setSpinnerItemsCreator { payments.map { it.name } }
            setClickListener { type ->
                when (type) {
                    PRE_ORDER_PREPARE_FOR,
                    PRE_ORDER_DELIVER_TO,
                    -> timeHelper.showPicker(context, selectedTime)
                    else -> {
                        // no op
                    }
                }
            }
            setSpinnerListenerCreator {
                object : InputSpinnerListener {
                    override fun onItemSelected(item: String, position: Int) {
                        selectPayment(payments[position])
                    }
                }
            }

            timeHelper.setErrorListener { message ->
                context.showError(message) {}
            }

            // A chosen time is shown formatted and stored; selectedTime is what
            // isTimeSelectionReady checks and what buildOrder sends.
            timeHelper.setTimeSelectedListener { cal ->
                if (timeInputView == null) {
                    timeInputView = views.filterKeys { key ->
                        key.modelName == PRE_ORDER_PREPARE_FOR || key.modelName == PRE_ORDER_DELIVER_TO
                    }.values.firstOrNull()?.inputView
                }

                timeInputView?.setTextValue(timeHelper.format(cal))
                selectedTime = cal
            }

            timeHelper.setClearListener {
                clearSelectedTime()
            }
        }
    }

    // A section whose two select rows pass taps on to the host's listeners.
    private fun getAddressesView(): TitleListView {
        return TitleListView(
            context
        ).apply {
            setClickListener { type ->
                when (type) {
                    SELECT_ADDRESS -> selectUserAddressListener?.invoke()
                    TextDataModelName.SELECT_LOCATION -> selectLocationListener?.invoke()
                    else -> {
                        // no op
                    }
                }
            }
        }
    }

    // Both buttons share one handler: it validates against the current currency and shows the
    // first error, or saves the user and moves on to the time check.
    private fun initSendButtons() {
        val clickListener = View.OnClickListener {
            val currency = CurrencyConfig.getCurrency()
            val inputError = orderFormState.validate(inputViews, currency)
            if (inputError != null) {
                context.showError(inputError) {}
            } else {
                saveUser()
                submitPaymentIfReady()
            }
        }

        sendOrderButton.setOnClickListener(clickListener)
        sendOrderButtonGP.setOnClickListener(clickListener)
    }

    private fun submitPaymentIfReady() {
        // If the time check fails, nothing is sent here.
        if (isTimeSelectionReady()) submitPayment()
    }

    private fun isTimeSelectionReady(): Boolean {
        // When the settings allow skipping the time, an empty or invalid selectedTime does not
        // block sending.
        if (ApiSettingsHolder.canSkipTime()) return true
        return timeHelper.isTimeValid(selectedTime)
    }

    // Sends nothing if no payment is selected; a URL payment also needs urlBack, and a merchant
    // payment needs both merchantId and gateway, or no listener method is called.
    fun submitPayment() {
        payment?.let { payment ->
            val order = buildOrder(inputViews, payment, getBonusesToPay())
            when (this.payment?.type) {
                PaymentType.URL ->
                    payment.urlBack?.let {
                        listener?.onUrlPayment(order, it)
                    }
                PaymentType.CASH -> listener?.onCashPayment(order)
                PaymentType.MERCHANT ->
                    payment.merchantId?.let { merchantId ->
                        payment.gateway?.let { gateway ->
                            listener?.onMerchantPayment(
                                order,
                                merchantId,
                                gateway
                            )
                        }
                    }
                else -> {
                    // no op
                }
            }
        }
    }

    // Passes the inputs to OrderManager along with the stored pickup address, selected time and
    // bonus amount.
    private fun buildOrder(
        currValues: Map<TitleModel, InputView>,
        currentPaymentMethod: Payment,
        bonusesToPay: Double,
    ): JsonObject = orderManager.createOrder(
        currValues,
        pickupAddress,
        currentPaymentMethod,
        selectedTime,
        bonusesToPay,
    )

    // Example: switching to Google Pay reveals that button in a circle from its centre, growing to
    // a radius of its width over 700 ms, and hides the plain button when the reveal ends.
    private fun showSendButton(showGpButton: Boolean, animation: Boolean) {
        val buttonToShow = if (showGpButton) sendOrderButtonGP else sendOrderButton
        val buttonToHide = if (showGpButton) sendOrderButton else sendOrderButtonGP
        // If the button to show is already visible the target state is reached: a reveal still
        // running stops without hiding it, and the other button goes.
        if (buttonToShow.visibility == View.VISIBLE) {
            // The listeners are removed first because cancel still calls onAnimationEnd, which
            // would otherwise hide the button that should stay.
            circularRevealAnimator?.removeAllListeners()
            circularRevealAnimator?.cancel()
            buttonToHide.gone()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animation) {
            val maxRadius = buttonToShow.width.toFloat()
            // A reveal still running is stopped before the new one replaces it.
            circularRevealAnimator?.cancel()

            circularRevealAnimator = ViewAnimationUtils.createCircularReveal(
                buttonToShow,
                buttonToShow.width / 2,
                buttonToShow.height / 2,
                0f,
                maxRadius
            )

            circularRevealAnimator?.duration = 700L
            circularRevealAnimator?.interpolator = AccelerateInterpolator()

            circularRevealAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // no op
                }

                override fun onAnimationEnd(animation: Animator) {
                    buttonToHide.gone()
                }

                override fun onAnimationCancel(animation: Animator) {
                    // no op
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // no op
                }
            })

            // The button is made visible and brought to the front before starting, so the reveal
            // draws over the other button, which stays visible until the end.
            buttonToShow.visible()
            buttonToShow.bringToFront()
            circularRevealAnimator?.start()
        } else {
            // Without animation, either on older API levels or for a first choice, the buttons are
            // swapped at once.
            buttonToShow.visible()
            buttonToHide.gone()
        }
    }

    // The bonus amount comes from the basket at the moment of sending.
    private fun getBonusesToPay(): Double = basket.getBonusesToPay()
}
