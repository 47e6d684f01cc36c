/*
 * Builds a login form with a phone field, plus an optional referral code field when referrals are
 * enabled, and shows a captcha image loaded from a URL. Pressing the login button or the done
 * action on the captcha field checks all entries and passes a filled AuthDto to the submit
 * listener. onFinishInflate wires everything up: it builds the inputs, loads the first captcha and
 * attaches the handlers. Field edits flow through the title list listener into authDto and
 * referralCode, and validateAndSubmit reads them later. Until setSubmitListener is called, a
 * successful submit does nothing.
 */
package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import app.core.data.config.AppConfig
import app.core.data.config.CurrencyConfig
import app.core.extensions.ContextUtils
import app.core.extensions.DialogUtils
import app.core.extensions.PriceFormatter
import app.core.extensions.ResourceUtils
import app.core.extensions.ViewUtils
import app.core.ui.dialog.builder.positiveButton
import app.core.ui.views.inputs.models.InputModel
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.managers.TextDataManager
import com.norneno.domain.date.CalendarProvider
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.ProgressView2
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.titlelist.TitleModel
import com.norneno.presentation.base.view.animation.LayoutTransitions
import com.norneno.presentation.utils.PhoneFormatter
import com.norneno.presentation.utils.StringUtils
import kotlinx.android.synthetic.main.view_login.view.*
import java.util.Locale

class LoginViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) :
        RelativeLayout(context, attrs, defStyleAttr),
        ProgressView2 {

    /**
     * One instance is reused for every submission, so values written by earlier edits or attempts
     * stay until they are overwritten.
     */
    private val authDto by lazy { AuthDto() }

    /**
     * Filled from the title list in insertion order and handed to textManager.validate, so it must
     * be populated before any submit.
     */
    private val inputViews = LinkedHashMap<TitleModel, InputView>()


    private val textManager: TextDataManager by lazy { TextDataManager() }

    /**
     * Both the map and the container are cleared first, so a second call rebuilds the rows instead
     * of adding duplicates.
     */
    private fun populateInputs() {
        inputViews.clear()
        lvInputs.removeAllViews()
        val lvTitle = TitleListView(context)

        val models = mutableListOf<InputModel>(
            InputModel(
                TextDataModelName.CLIENT_PHONE,
                ResourceUtils.getString(TextDataModelName.CLIENT_PHONE.hintResId)
            )
        )

        if (AppConfig.isReferralEnabled()) {
            models.add(
                InputModel(
                    TextDataModelName.CLIENT_REFERRAL_CODE,
                    ResourceUtils.getString(TextDataModelName.CLIENT_REFERRAL_CODE.hintResId),
                    singleLine = false,
                    inputType = InputType.EDIT,
                    isRequired = false
                )
            )
        }
        lvTitle.populate(null, models, lvInputs)
        lvTitle.isEditable = true
        lvTitle.setListener { field, value ->
            when (field) {
                TextDataModelName.CLIENT_PHONE -> {
                    val formatted = PhoneFormatter.format(value)
                    // A value the formatter turns into null or empty is ignored, so the previous
                    // phone stays in authDto rather than being cleared.
                    if (!formatted.isNullOrEmpty()) {
                        authDto.phone = formatted
                    }
                }
                TextDataModelName.CLIENT_REFERRAL_CODE -> {
                    // Stored raw. Its length is checked only at submit time.
                    referralCode = value
                }
                else -> {
                }
            }
        }
        lvInputs.addView(lvTitle)
        inputViews.putAll(lvTitle.inputViews)

        // Falls back to 0.0 when any link in the settings chain is null, which hides the bonus
        // label.
        val registrationBonuses =
            AppConfig.getBonusesSettings()?.ruleSettings?.accrual?.registrationBalance ?: 0.0
        val bonusesAllowed = AppConfig.isLoginBonusEnabled()
        ViewUtils.setVisible(
            loginBonus,
            registrationBonuses > 0 && bonusesAllowed
        )

        loginBonus.text = String.format(
            ResourceUtils.getString(R.string.auth_register_bonuses),
            PriceFormatter.format(registrationBonuses)
        )
    }

    /**
     * Created once and reused on every refresh click. The end callback re-enables the refresh
     * button that the click handler disables.
     */
    private val refreshAnimation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.circle_rotate).apply {

            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    loginCaptchaRefresh.isEnabled = true
                }

                override fun onAnimationRepeat(animation: Animation) = Unit
                override fun onAnimationStart(animation: Animation) = Unit
            })
        }
    }

    private var referralCode: String? = null

    /**
     * Checks run in order: the input fields, then the captcha length, then the referral code. The
     * first failure shows a dialog and returns without calling the listener.
     */
    private fun validateAndSubmit() {
        val rule = CurrencyConfig.getValidationRule(true)
        val message = textManager.validate(inputViews, rule)
        if (message != null) {
            DialogUtils.showError(context, message) {
                positiveButton(text = R.string.general_good, onClickAction = {})
            }
            return
        }
        // Only the length is checked. For example, "ab" is rejected and "abc" is accepted; the
        // captcha content is left to the server.
        val captchaMinLength = 3
        val code = loginCaptchaEdit.text.toString()
        if (code.length < captchaMinLength) {
            DialogUtils.showErrorRes(context, R.string.general_error_captcha) {
                positiveButton(text = R.string.general_good, onClickAction = {})
            }
            return
        }
        else
            authDto.captcha = code

        // The local copy of the mutable property lets Kotlin smart-cast it to a non-null String
        // after the isNullOrEmpty check.
        val referralCode = referralCode

        // With a length of 6, for example, "ABC12" shows the error and "ABC123" is formatted and
        // stored.
        if (AppConfig.isReferralEnabled() && !referralCode.isNullOrEmpty()) {
            // A code shorter or longer than the required length is rejected.
            if (referralCode.length != StringUtils.getReferralLength()) {
                DialogUtils.showErrorRes(context, R.string.general_error_referral_code) {
                    positiveButton(text = R.string.general_good, onClickAction = {})
                }
                return
            } else {
                // only a code of exactly the expected length is passed on
                if (referralCode.length == StringUtils.getReferralLength()){
                    authDto.referralCode = StringUtils.formatReferralCode(referralCode)
                }
            }
        } else {
            // Reset when referrals are off or no code was entered, so a code from an earlier
            // attempt is not sent again.
            authDto.referralCode = null
        }
        submitListener?.invoke(authDto)
    }


    private fun animateContainer() {
        LayoutTransitions.animateChanges(loginContainer)
    }

    /**
     * Animates the container's layout changes after rotation or other configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        animateContainer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a refresh spin still running when the view leaves the window.
        loginCaptchaRefresh.clearAnimation()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        animateContainer()
        toolbar.setTitle(R.string.auth_login)
        toolbar.setNavigationClickListener { }
        // Inputs must exist before a submit can be triggered, because validation reads inputViews.
        populateInputs()
        btnLogin.setOnClickListener { validateAndSubmit() }
        loadCaptcha()
        ViewUtils.setOnDoneAction(loginCaptchaEdit, hideKeyboard = true) {
            validateAndSubmit()
        }
        // Disables the button to block repeated clicks, restarts the spin from the beginning, and
        // fetches a new image with a cleared answer field.
        loginCaptchaRefresh.setOnClickListener {
            it.isEnabled = false
            it.clearAnimation()
            reloadCaptcha()
            it.startAnimation(refreshAnimation)
        }
    }

    /**
     * Empties only the typed answer; the current image stays. reloadCaptcha also fetches a new
     * image.
     */
    fun clearCaptchaInput() {
        loginCaptchaEdit.setText("")
    }

    /**
     * The six values fill placeholders %1 to %6 in the same order as the query, from width to
     * language.
     */
    private fun loadCaptcha() {
        val options = arrayOf(
            ContextUtils.getDimension(context, R.dimen.captcha_width),
            ContextUtils.getDimension(context, R.dimen.captcha_height),
            ContextUtils.getDimension(context, R.dimen.font_size_22),
            AppConfig.section,
            CalendarProvider.now().timeInMillis,
            Locale.getDefault().language
        )
        // the timestamp keeps each captcha request unique
        val link = String.format(
            AppConfig.apiUrl() + "captcha/?width=%1\$s&height=%2\$s&font_size=%3\$s&section=%4\$s&timestamp=%5\$s&language=%6\$s",
            *options
        )

        ivCaptcha.loadImage(link, true)
    }

    private var submitListener: ((AuthDto) -> Unit)? = null
    fun setSubmitListener(listener: (AuthDto) -> Unit) {
        submitListener = listener
    }

    fun reloadCaptcha() {
        loadCaptcha()
        loginCaptchaEdit.setText("")
    }

    /**
     * Implements ProgressView2 by showing or hiding the progress view.
     */
    override fun showProgress() {
        ViewUtils.show(loginProgressView)
    }

    override fun hideProgress() {
        ViewUtils.hide(loginProgressView)
    }
}
