/*
 * Registration screen that collects name, birthday and gender into an AuthDto, then switches to
 * entering a six-digit code. onFinishInflate builds the fields and wires the buttons. In sign-up
 * state the main button validates the fields and calls resendCode. resendCode picks the AuthType
 * from SendCodeCounter, clears the code, passes the dto to the listener given to
 * setAuthDtoListener and starts the resend timer. In PIN state the button, or a complete six-digit
 * entry, sends the code through the same listener. The resend cooldown is measured from the send
 * time stored in AppPreferences, and the dto must be supplied through setAuthDto, because every
 * write goes through authDto?.
 */
package com.norneno.presentation.feature.auth.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.appcompat.app.AlertDialog
import app.common.data.prefs.AppPreferences
import app.core.ui.dialog.builder.addApplyButton
import app.core.ui.dialog.builder.addButton
import app.common.ui.screens.auth.code.SendCodeCounter
import app.common.ui.screens.auth.fields.TextFieldModel
import app.core.extensions.createDialog
import app.core.extensions.hide
import app.core.extensions.hideKeyboard
import app.core.extensions.resFormattedString
import app.core.extensions.resString
import app.core.extensions.show
import app.core.extensions.showKeyboard
import app.core.extensions.showMessageDialog
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.Gender
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.managers.TextDataManager
import com.norneno.domain.date.CalendarProvider
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.animation.LayoutTransitions
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.inputView.InputSpinnerListener
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.pinCode.PinEntryEditText
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.titlelist.TitleModel
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.base.view.wheelPicker.DateTimeWheelPicker
import java.util.Calendar

/**
 * Child views are looked up by id on each use rather than cached, so every method that touches
 * them depends on the inflated layout containing those ids.
 */
class AuthViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), AuthView {

    /**
     * The spinner labels and the spinner listener both index this one array, so a spinner position
     * maps straight to genders[position].
     */
    private val genders = Gender.values()

    /**
     * getAgainText, getTimerText and updateCodeMessage branch on this value, and resendCode
     * changes it as the send count grows.
     */
    private var authType = AuthType.CALL
    /**
     * Filled by buildFields from the TitleListView and passed to TextDataManager.validate when the
     * main button is pressed in sign-up state.
     */
    private val inputViews = mutableMapOf<TitleModel, InputView>()
    private val textDataManager: TextDataManager by lazy { TextDataManager() }
    private var titleListView: TitleListView? = null
    private var authDto: AuthDto? = null
    private var authDtoListener: ((AuthDto) -> Unit)? = null
    /**
     * Starts as SUCCESS so that the setState(SIGN_UP) call in onFinishInflate differs from the
     * current state and is not skipped by the early return.
     */
    private var state = AuthState.SUCCESS
    /**
     * Handler() binds to the looper of the thread that constructs the view, so the timer ticks run
     * on that thread.
     */
    private val handler = Handler()

    /**
     * Выбор даты
     */
    private val datePicker = DateTimeWheelPicker(context).apply {
        // не моложе 11 лет
        maxYear = CalendarProvider.now().get(Calendar.YEAR) - 11
    }

    /**
     * Диалог выбора даты рождения
     */
    private val dateTimeDialog: AlertDialog by lazy {
        // Built lazily on first access. onDetachedFromWindow also reads isShowing, which builds
        // the dialog even if it was never opened.
        context.createDialog(message = resString(R.string.general_error_birthday), view = datePicker) {
            addApplyButton {
                // The field shows the picker's formatted date, while the dto receives getDate(),
                // so the displayed text and the stored value can differ in form.
                titleListView?.setFieldValue(TextDataModelName.CLIENT_BIRTHDAY, datePicker.getFormattedDate())
                authDto?.birthday = datePicker.getDate()
            }
        }
    }

    /**
     * Ticks once a second while the cooldown lasts. For example, 45 seconds after a send it shows
     * 15 seconds left and reposts itself. Once more than 60 seconds have passed, it hides the
     * timer, enables the resend label and stops reposting.
     */
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            // повторная отправка кода доступна через 60 секунд
            if (getDiffSendCodeSeconds() > 60) {
                findViewById<BaseTextView>(R.id.registrationSendCodeTimer).hide()
                findViewById<BaseTextView>(R.id.registrationSendCodeAgain).isEnabled = true
            } else {
                findViewById<BaseTextView>(R.id.registrationSendCodeTimer).show()
                findViewById<BaseTextView>(R.id.registrationSendCodeAgain).isEnabled = false
                findViewById<BaseTextView>(R.id.registrationSendCodeTimer).text = getTimerTextWithSeconds()
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Acts only when the view's context is an Activity; any other context makes the toolbar's back
     * button do nothing.
     */
    private val navigationClickAction: (View) -> Unit = {
        (it.context as? Activity)?.onBackPressed()
    }

    /**
     * Refreshes both the code message and the resend label, because both texts depend on the type.
     */
    override fun setAuthType(authType: AuthType) {
        this.authType = authType
        updateCodeMessage()
        findViewById<BaseTextView>(R.id.registrationSendCodeAgain).text = getAgainText()
    }

    override fun setAuthDto(authDto: AuthDto) {
        this.authDto = authDto
        // The phone number in the code message comes from the dto, so the message is rebuilt
        // whenever a new dto arrives.
        updateCodeMessage()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reruns the container's layout transition so a rotation animates the relayout.
        animateContainer()
    }

    override fun getAuthType(): AuthType {
        return authType
    }

    private fun animateContainer() {
        LayoutTransitions.animate(findViewById<LinearLayout>(R.id.registrationContainer))
    }

    private fun updateCodeMessage() {
        // Only SMS gets the SMS text; NEXT_SMS and CALL both fall into else and get the call text.
        val codeMessage = when (authType) {
            AuthType.SMS -> resString(R.string.auth_code_from_sms)
            else -> resString(R.string.auth_code_from_call)
        }
        // Substitutes an empty string when there is no dto or its phone is null.
        findViewById<BaseTextView>(R.id.registrationCodeSms).text = String.format(codeMessage, authDto?.phone ?: "")

    }

    /**
     * Because the when is used as an expression, it must be exhaustive, so these three branches
     * cover every AuthType.
     */
    private fun getAgainText() = when (authType) {
        AuthType.NEXT_SMS -> resString(R.string.auth_code_send_again)
        AuthType.SMS -> resString(R.string.auth_code_send)
        AuthType.CALL -> resString(R.string.auth_call_send_again)
    }

    private fun getDiffSendCodeSeconds(): Long {
        val lastSendTime = AppPreferences.getSendCodeTime()
        val now = CalendarProvider.now().timeInMillis
        // Integer division truncates, so 59,900 ms elapsed gives 59 seconds.
        return (now - lastSendTime) / 1000
    }

    private fun getTimerText(): String {
        return when (authType) {
            AuthType.NEXT_SMS -> resString(R.string.auth_send_again_timer)
            AuthType.SMS -> resString(R.string.auth_send_timer)
            AuthType.CALL -> resString(R.string.auth_send_again_timer_call)
        }
    }

    private fun getTimerTextWithSeconds(): String {
        // With 45 seconds elapsed, this gives 60 - 45 = 15 seconds left.
        val secondsLeft = (60 - getDiffSendCodeSeconds()).toInt()
        val secondsText = resFormattedString(R.string.plurals_seconds_few, secondsLeft, secondsLeft)
        return String.format(getTimerText(), secondsText)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (dateTimeDialog.isShowing) {
            dateTimeDialog.dismiss()
        }
        // Stops the ticking runnable so it does not keep reposting and touching this view after
        // detachment.
        handler.removeCallbacks(timerRunnable)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        animateContainer()

        findViewById<FSToolbar>(R.id.toolbar).setTitle(R.string.auth_sign_up)
        findViewById<FSToolbar>(R.id.toolbar).setNavigationClickListener(navigationClickAction)
        // Fields are built before setState(SIGN_UP), which shows the fields container.
        buildFields()
        findViewById<PrimaryButtonView>(R.id.registrationButton).setOnClickListener {
            if (state == AuthState.PIN) {
                submitPin()
            } else {
                // A null result means every field passed validation; otherwise the returned
                // message is shown and nothing is sent.
                val error = textDataManager.validate(inputViews, null)
                if (error != null) {
                    context.showMessageDialog(error) {
                        addButton(R.string.general_good) {}
                    }
                } else {
                    hideKeyboard()
                    // In sign-up state a valid form requests a code rather than submitting one, so
                    // it is subject to the 60-second cooldown.
                    resendCode()
                }
            }
        }
        findViewById<PinEntryEditText>(R.id.registrationPinView).setPinCodeListener {
            // код состоит из 6 цифр
            if (it.length == 6) {
                submitPin()
            }
        }
        setState(AuthState.SIGN_UP)
        findViewById<BaseTextView>(R.id.registrationSendCodeAgain).setOnClickListener {
            resendCode()
        }
    }

    private fun buildFields() {
        // Clears the map so that a rebuild does not keep views from earlier fields.
        inputViews.clear()
        val titleListView = TitleListView(context)
        val fields = mutableListOf(
                TextFieldModel(TextDataModelName.CLIENT_NAME, resString(TextDataModelName.CLIENT_NAME.hintResId)),
                TextFieldModel(TextDataModelName.CLIENT_BIRTHDAY, resString(TextDataModelName.CLIENT_BIRTHDAY.hintResId), false, InputType.CLICK, false),
                TextFieldModel(TextDataModelName.CLIENT_GENDER, resString(TextDataModelName.CLIENT_GENDER.hintResId), false, InputType.SPINNER, false)
        )
        // The listener ignores which field was clicked and always opens the birthday dialog.
        titleListView.setClickListener { _ ->
            dateTimeDialog.show()
        }
        // Name and birthday text are copied into the dto as they change; gender reaches the dto
        // only through the spinner listener.
        titleListView.setListener { textDataModelName: TextDataModelName, value: String ->
            when (textDataModelName) {
                TextDataModelName.CLIENT_NAME -> authDto?.name = value
                TextDataModelName.CLIENT_BIRTHDAY -> authDto?.birthday = value
                else -> {
                }
            }
        }
        titleListView.setSpinnerItemsCreator {
            when (it) {
                TextDataModelName.CLIENT_GENDER -> genders.map { resString(it.hintRes) }
                else -> null
            }
        }
        titleListView.setSpinnerListenerCreator {
            when (it) {
                TextDataModelName.CLIENT_GENDER -> object : InputSpinnerListener {
                    override fun onItemSelected(item: String, position: Int) {
                        // Position is taken as an index into genders, which relies on the items
                        // above being built from the same array in the same order.
                        authDto?.gender = genders[position]
                    }
                }
                else -> null
            }
        }
        titleListView.addFields(null, fields, findViewById<LinearLayout>(R.id.registrationFields))
        findViewById<LinearLayout>(R.id.registrationFields).addView(titleListView)
        inputViews.putAll(titleListView.inputViews)
        this.titleListView = titleListView
    }

    private fun submitPin() {
        val code = findViewById<PinEntryEditText>(R.id.registrationPinView).pinCode
        // Codes shorter than six digits are rejected with a message naming the required length,
        // and the pin entry is left as typed.
        if (code.length < 6) {
            val warning = String.format(resString(R.string.auth_error_code_length), 6.toString())
            context.showMessageDialog(warning) {
                addButton(R.string.general_good) {}
            }
            return
        }
        // The current type travels with the code. If authDto is null, the listener is not called,
        // but the pin is still cleared.
        authDto?.type = authType
        authDto?.code = code
        authDto?.let {
            authDtoListener?.invoke(it)
        }
        hideKeyboard()
        findViewById<PinEntryEditText>(R.id.registrationPinView).clearPin()
    }

    private fun notifyAuthDtoListener() {
        authDto?.let {
            authDtoListener?.invoke(it)
        }
    }

    private fun resendCode() {
        if (getDiffSendCodeSeconds() <= 60) {
            context.showMessageDialog(getTimerTextWithSeconds()) {
                addButton(R.string.general_good) {}
            }
            return
        }

        // Send count 0 keeps the current type (CALL by default). Count 1 switches to NEXT_SMS and
        // any count of 2 or more switches to SMS. So the first request calls, the second is
        // NEXT_SMS and later ones are SMS.
        when (SendCodeCounter.sendCount) {
            1 -> setAuthType(AuthType.NEXT_SMS)
            in 2..Int.MAX_VALUE -> setAuthType(AuthType.SMS)
            else -> {
            }
        }

        SendCodeCounter.sendCount = SendCodeCounter.sendCount + 1
        // The code is nulled so that the listener receives a request for a new code rather than a
        // code to check.
        authDto?.code = null
        authDto?.type = this.authType
        findViewById<PinEntryEditText>(R.id.registrationPinView).clearPin()
        authDto?.let { authDtoListener?.invoke(it) }
        // Records the new send time, which restarts the 60-second cooldown.
        startSendCodeTimer()
    }

    private fun setProgressVisible(visible: Boolean) {
        if (!visible) {
            findViewById<View>(R.id.registrationProgressView).hide()
            findViewById<PinEntryEditText>(R.id.registrationPinView).isEnabled = true
        } else {
            findViewById<View>(R.id.registrationProgressView).show()
            // Pin entry is disabled while progress shows, so digits cannot be typed or
            // auto-submitted during a request.
            findViewById<PinEntryEditText>(R.id.registrationPinView).isEnabled = false
        }
    }

    override fun setAuthDtoListener(authDtoListener: (AuthDto) -> Unit) {
        this.authDtoListener = authDtoListener
    }

    override fun setState(state: AuthState) {
        // Repeating the current state does nothing, which also stops SUCCESS from notifying the
        // listener twice in a row.
        if (this.state == state) {
            return
        }
        this.state = state
        when (state) {
            AuthState.SIGN_UP -> {
                findViewById<LinearLayout>(R.id.registrationFields).show()
                findViewById<PinEntryEditText>(R.id.registrationPinView).clearPin()
                findViewById<LinearLayout>(R.id.registrationPinContainer).hide()
                findViewById<LinearLayout>(R.id.registrationPinBottomContainer).hide()
                findViewById<PrimaryButtonView>(R.id.registrationButton).text = resString(R.string.auth_register)
            }
            AuthState.PIN -> {
                findViewById<LinearLayout>(R.id.registrationFields).hide()
                findViewById<LinearLayout>(R.id.registrationPinContainer).show()
                findViewById<LinearLayout>(R.id.registrationPinBottomContainer).show()
                findViewById<PinEntryEditText>(R.id.registrationPinView).requestFocus()
                findViewById<PinEntryEditText>(R.id.registrationPinView).showKeyboard()
                findViewById<PrimaryButtonView>(R.id.registrationButton).text = resString(R.string.auth_sign_in)
            }
            AuthState.SUCCESS -> {
                // Entering SUCCESS sends the current dto to the listener and changes no views.
                notifyAuthDtoListener()
            }
        }
    }

    override fun showProgress() {
        setProgressVisible(true)
    }

    override fun hideProgress() {
        setProgressVisible(false)
    }

    override fun showFieldErrors(fieldError: FieldError?) {
        // A null error, or an empty or null name or birthday inside it, leaves that part of the
        // form unchanged.
        if (fieldError == null) {
            return
        }
        val name = fieldError.name
        if (name?.isNotEmpty() == true) {
            authDto?.name = name
            titleListView?.setFieldValue(TextDataModelName.CLIENT_NAME, name)
        }
        val birthday = fieldError.dateOfBirth
        if (birthday?.isNotEmpty() == true) {
            authDto?.birthday = birthday
            // The raw birthday goes into the dto, while the field shows it formatted by the picker
            // and is then locked against editing.
            titleListView?.setFieldValue(TextDataModelName.CLIENT_BIRTHDAY, datePicker.formatDate(birthday))
            titleListView?.setFieldEnabled(TextDataModelName.CLIENT_BIRTHDAY, false)
        }
        findViewById<PrimaryButtonView>(R.id.registrationButton).text = resString(R.string.general_next)
    }

    override fun startSendCodeTimer() {
        AppPreferences.setSendCodeTime(System.currentTimeMillis())
        // Removing pending ticks first keeps a single runnable chain running; posting runs the
        // first tick at once.
        handler.removeCallbacks(timerRunnable)
        handler.post(timerRunnable)
    }

    override fun resetSendCodeTimer() {
        // Stops the countdown and shows the resend label as available right away.
        handler.removeCallbacks(timerRunnable)
        findViewById<BaseTextView>(R.id.registrationSendCodeTimer).hide()
        findViewById<BaseTextView>(R.id.registrationSendCodeAgain).isEnabled = true
        // The send time is moved back more than 60 seconds, so a resend is allowed at once
        AppPreferences.setSendCodeTime(System.currentTimeMillis() - 61000)
    }
}
