/*
 * Shows the basket footer: subtotal, delivery cost, discount, a switch for paying with bonuses, a
 * bonus-accrual hint, the total, a pickup switch and promo-code entry. bind must run before
 * refresh or any switch toggle, because every update method reads the lateinit basket. Both
 * switches write their state back into the basket through setPickup and setBonus. refresh then
 * recomputes each row from the basket through BonusCalculator and DiscountCalculator. A promo code
 * is handed to the PromoCodeListener together with the PromoApplyView, so the listener can show
 * and hide its progress.
 */
package com.norneno.presentation.feature.basket.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.view.isVisible
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.settings.isEnabled
import com.norneno.data.dto.settings.isOnlyWork
import com.norneno.domain.Basket
import com.norneno.domain.managers.ApiSettingsHolder
import com.norneno.domain.managers.BonusCalculator
import com.norneno.domain.managers.DeliveryModeHelper
import com.norneno.domain.managers.DiscountCalculator
import com.norneno.domain.managers.OfferFormatter
import com.norneno.presentation.base.view.base.BaseSwitchCompat
import com.norneno.presentation.base.view.costView.CostDisplay
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.utils.DrawableFactory
import app.core.data.config.AppConfig
import app.core.data.session.AuthState
import app.core.data.config.CurrencyConfig
import app.core.extensions.getString
import app.core.extensions.hide
import app.core.extensions.hideKeyboard
import app.core.extensions.isZero
import app.core.extensions.lazyFindView
import app.core.extensions.onTextChanged
import app.core.extensions.setVisible
import com.norneno.presentation.base.view.costView.CostDisplay.CostFormatter

class BasketFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * In the layout preview AppConfig is not consulted, and bonuses count as allowed.
     */
    private val bonusAllowed =
        if (isInEditMode) true else AppConfig.isBonusEnabled()
    private val bonusAccrualEnabled = AppConfig.isBonusAccrualEnabled()

    private val discountGroup by lazyFindView<View>(R.id.footer_basket_discount_group)
    private val deliveryGroup by lazyFindView<View>(R.id.footer_basket_delivery_group)
    private val pickupGroup by lazyFindView<View>(R.id.footer_basket_pickup_group)
    private val dostTextView by lazyFindView<CostTextView>(R.id.footer_basket_dost)
    private val sumTextView by lazyFindView<CostTextView>(R.id.footer_basket_sum)
    private val bonusView by lazyFindView<View>(R.id.footer_basket_bonus)
    private val bonusTextView by lazyFindView<CostTextView>(R.id.footer_basket_bonus_text)
    private val bonusCheckBox by lazyFindView<BaseSwitchCompat>(R.id.footer_basket_bonus_switch)
    private val totalTextView by lazyFindView<CostTextView>(R.id.footer_basket_total)
    private val discountTextView by lazyFindView<CostTextView>(R.id.footer_basket_discount)
    private val pickupSwitch by lazyFindView<BaseSwitchCompat>(R.id.footer_basket_pickup_switch)
    private val newBonusCountView by lazyFindView<CostTextView>(R.id.footer_basket_new_bonus_count)
    private val newBonusRegistration by lazyFindView<TextView>(R.id.footer_basket_registration)
    private val newBonusRegistrationView by lazyFindView<View>(R.id.footer_basket_registration_view)

    private val promoContainer by lazyFindView<View>(R.id.footer_basket_promo_container)
    private val promoCodeView by lazyFindView<EditText>(R.id.basket_promo_code_edit)
    private val promoCodeApply by lazyFindView<PromoApplyView>(R.id.basket_promo_code_apply)
    /**
     * Set only in bind; the bonus switch listener installed in onFinishInflate also reads it, so
     * toggling before bind throws.
     */
    private lateinit var basket: Basket

    private var listener: BasketAdapter.PromoCodeListener? = null
    private var specialOfferManager: OfferFormatter? = null

    /**
     * The switch is locked on when the configured pickup mode is PICKUP, or when pre-order is
     * disabled while the pre-order settings are both enabled and only-work; otherwise it mirrors
     * the basket and is editable.
     */
    private fun setupPickupSwitch() {
        val onlyPreOrder = ApiSettingsHolder.preOrderSettings().isEnable() &&
                ApiSettingsHolder.preOrderSettings().isOnlyWork()
        val forcePickupMode = AppConfig.pickupMode() == PickupMode.PICKUP ||
                (ApiSettingsHolder.isPreOrderDisabled() && onlyPreOrder)
        if (forcePickupMode) {
            pickupSwitch.isChecked = true
            pickupSwitch.isEnabled = false
        } else {
            pickupSwitch.isEnabled = true
            // Clearing the listener before assigning isChecked stops the sync from the basket from
            // firing setPickup or resetPreOrder.
            pickupSwitch.setOnCheckedChangeListener(null)
            pickupSwitch.isChecked = basket.isPickup()

            pickupSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // Only switching pickup on resets the pre-order state; switching it off leaves
                    // that state as it is.
                    ApiSettingsHolder.resetPreOrder()
                }
                basket.setPickup(pickupSwitch.isChecked, true)
            }
        }
    }

    /**
     * The fields are stored before setupPickupSwitch, which reads basket.isPickup; the final
     * setPickup pushes the switch state into the basket, so in forced mode the basket gets true
     * even though no listener was installed.
     */
    fun bind(
        basket: Basket,
        listener: BasketAdapter.PromoCodeListener,
        specialOfferManager: OfferFormatter
    ) {
        this.listener = listener
        this.basket = basket
        this.specialOfferManager = specialOfferManager
        setupPickupSwitch()
        basket.setPickup(isPickupChecked, true)
    }

    /**
     * Recomputed from the basket on every read, so it always follows the current contents.
     */
    private val bonusToPay: Double
        get() = BonusCalculator.bonusToPay(basket)

    private val bonusesReturnFromOrder: Double
        get() {
            // Bonuses count as spent only while the switch is on; with the switch off and
            // bonusToPay at 200, the calculator gets 0.0.
            val amount = if (bonusCheckBox.isChecked) bonusToPay else 0.0
            return BonusCalculator.bonusesReturnFromOrder(basket, amount)
        }

    /**
     * updatePickup runs before updateTotal and updateDelivery, so the pickup switch is synced with
     * the basket before updateDelivery reads it.
     */
    fun refresh() {
        updateSum()
        updatePickup()
        updateTotal()
        updateDelivery()
        updateDiscount()
        updateBonusView()
        updateNewBonusRegistration()
        updatePromo()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        promoContainer.background = DrawableFactory.createBackground(context)
        // Starting state of the apply button: enabled only with text present, and dimmed to 0.4
        // alpha otherwise; the text watcher below keeps this in step.
        promoCodeApply.isEnabled = promoCodeView.text.isNotEmpty()
        promoCodeApply.alpha = if (promoCodeView.text.isNotEmpty()) 1.0f else 0.4f
        promoCodeView.onTextChanged { text ->
            promoCodeApply.isEnabled = text.isNotEmpty()
            promoCodeApply.alpha = if (text.isNotEmpty()) 1.0f else 0.4f
        }
        // Sends the trimmed code and the button to the listener, then clears the field; the
        // resulting text change disables and dims the button again.
        promoCodeApply.doneClicked = {
            hideKeyboard(promoCodeView)
            listener?.applyPromoCode(promoCodeView.text.toString().trim(), promoCodeApply)
            promoCodeView.setText("")
        }
        // The line break fills the resource's placeholder, splitting the registration prompt over
        // two lines.
        newBonusRegistration.text =
            String.format(getString(R.string.basket_register_for_bonuses), "\n")
        newBonusCountView.setStringPattern("%s ${CurrencyConfig.symbol()}")
        // A literal "%s" is passed as the first argument so that a placeholder survives for
        // CostTextView to fill with the amount; the currency symbol fills the second one.
        bonusTextView.setStringPattern(
            String.format(
                getString(R.string.basket_pay_bonuses),
                "%s",
                CurrencyConfig.symbol()
            )
        )
        // Toggling writes either the full payable bonus or 0.0 into the basket, with true as the
        // second argument.
        bonusCheckBox.setOnCheckedChangeListener { _, _ ->
            basket.setBonus(if (bonusCheckBox.isChecked) bonusToPay else 0.0, true)
        }
        promoCodeView.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) hideKeyboard(view)
        }
    }

    private fun updateSum() {
        CostFormatter.setCost(sumTextView, BonusCalculator.sum(basket))
    }

    private fun updatePickup() {
        pickupGroup.setVisible(AppConfig.regionalSettings()?.pickupSettings.isEnabled())

        if (!pickupGroup.isVisible) return

        // Assigning isChecked fires the listener from setupPickupSwitch, so the value is only
        // written on a mismatch, avoiding a redundant setPickup.
        if (pickupSwitch.isChecked != basket.isPickup()) {
            pickupSwitch.isChecked = basket.isPickup()
        }
    }

    private fun updateDelivery() {
        // The delivery row appears only when delivery mode is on and pickup is off.
        val isDeliveryMode = DeliveryModeHelper.isDeliveryMode() && !isPickupChecked
        deliveryGroup.setVisible(isDeliveryMode)
        if (!isDeliveryMode) {
            return
        }

        val amount = if (bonusCheckBox.isChecked) bonusToPay else 0.0
        val deliveryCost = BonusCalculator.deliveryCost(basket, amount)

        // A zero delivery cost shows the "free" text instead of an amount.
        if (isZero(deliveryCost)) {
            dostTextView.text = getString(R.string.general_free)
        } else {
            CostDisplay.setCost(dostTextView, deliveryCost)
        }
    }

    private fun updateDiscount() {
        val discount = DiscountCalculator.discount(basket)

        // The row is hidden when the discount is exactly zero.
        discountGroup.setVisible(discount != 0.0)
        if (discount > 0.0) {
            CostFormatter.setCost(discountTextView, discount)
        }
    }

    private fun updateTotal() {
        val amount = if (bonusCheckBox.isChecked) bonusToPay else 0.0
        CostFormatter.setCost(totalTextView, BonusCalculator.total(basket, amount))
    }

    private fun updateBonusView() {
        if (!bonusAllowed) {
            bonusView.hide()
            return
        }
        val amount = bonusToPay
        val visible = amount > 0
        bonusView.setVisible(visible)
        // The basket's bonus is resynced on every refresh, with false as the second argument. For
        // example, with the switch on and bonusToPay at 150 the basket gets 150; with the switch
        // off it gets 0.0.
        basket.setBonus(if (bonusCheckBox.isChecked) amount else 0.0, false)
        if (visible) {
            CostFormatter.setCost(bonusTextView, amount)
        }
    }

    private fun updateNewBonusRegistration() {
        val buyWithBonus = bonusCheckBox.isChecked
        // Allowed when bonuses are enabled and either the order is not paid with bonuses or
        // accrual stays enabled while paying with them.
        val allowBonus = bonusAllowed && (!buyWithBonus || bonusAccrualEnabled)
        // Shown only when the accrual for this order is strictly positive.
        var show = allowBonus && !(bonusesReturnFromOrder <= 0)
        // Accrual hint is suppressed when the bonus settings ask to hide it
        if (show && AppConfig.getBonusesSettings()?.hideAccrual == true)
            show = false

        newBonusRegistrationView.setVisible(show)
        if (!show) {
            return
        }

        // Guests see the registration prompt, and tapping the row opens registration; signed-in
        // users have the prompt hidden and the click cleared, while both see the accrual amount.
        newBonusRegistration.setVisible(!AuthState.isAuthorized())
        if (!AuthState.isAuthorized()) newBonusRegistrationView.setOnClickListener { view ->
            AuthState.openRegistration(view.context)
        }
        else newBonusRegistrationView.setOnClickListener(null)
        CostFormatter.setCost(newBonusCountView, bonusesReturnFromOrder)
    }

    private fun updatePromo() {
        // Visibility is changed only after bind supplied an OfferFormatter; the promo entry is
        // hidden once any promo code is applied.
        if (specialOfferManager == null) return
        promoContainer.setVisible(basket.appliedPromoCodes().isEmpty())
    }

    /**
     * Pickup state is taken from the widget, not from the basket.
     */
    private val isPickupChecked: Boolean
        get() = pickupSwitch.isChecked

}
