/*
 * A form field that can act as a text edit, a spinner, a clickable value, plain text or a
 * checkbox, all inside one inflated layout. applyInputViewType decides which of the edit and text
 * views is visible and attaches the click, focus and text-watcher listeners for that type. The
 * value setters then move the field between ACTIVE and INACTIVE. updateViewState turns that state
 * into visibility, title style, counter text and a change to the title's constraints, which is
 * animated for some types. Values are read and written through phoneWatcher when it is set, and
 * otherwise through the edit or text view. The input type should be set first, because several
 * setters return early for other types.
 */
package com.norneno.presentation.base.view.inputView

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.core.extensions.addTextVisibilityWatcher
import app.core.extensions.addTextWatcher
import app.core.extensions.bindView
import app.core.extensions.children
import app.core.extensions.getString
import app.core.extensions.hide
import app.core.extensions.playCheckAnimation
import app.core.extensions.removeTextWatcher
import app.core.extensions.setFocusChangeListener
import app.core.extensions.setInvisible
import app.core.extensions.setMaxLength
import app.core.extensions.setTextStyle
import app.core.extensions.setVisible
import app.core.extensions.show
import app.core.extensions.showItemsPopup
import app.core.extensions.showKeyboard
import app.core.extensions.toggleSelection
import app.core.extensions.updateText
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.CheckView
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.utils.phone.PhoneMaskWatcher
import android.text.InputType as AndroidInputType

class TextInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), InputView {

    /**
     * The state is stored only in the state field. Checkbox clicks pass a state straight to
     * applyTitleStyle without storing it.
     */
    private enum class ActiveState { ACTIVE, INACTIVE }

    /**
     * Remembered so that a type given by setInputTypeEdit before the field becomes EDIT is still
     * applied later, when applyInputViewType switches to EDIT.
     */
    private var editInputType = 0
    private var required = false
    /**
     * Zero means the title shows no counter. textLength is only kept up to date while this is
     * nonzero.
     */
    private var maxCount = 0
    private var textLength = 0

    /**
     * Holds the wrapper built in setItems, so a selection both notifies the caller and shows the
     * item.
     */
    private var itemListener: InputSpinnerListener? = null
    /**
     * Kept separately so that setIconEnabled can put the listener back after it was disabled.
     */
    private var clickListener: OnClickListener? = null
    private var focusListener: ((Boolean) -> Unit)? = null
    var valueListener: ((String) -> Unit)? = null

    private var inputType: InputType? = null
    private var state = ActiveState.INACTIVE
    private var titleText = ""
    private val items: MutableList<String> = mutableListOf()
    /**
     * TextInputView children of the group given to configureImeAction, in child order. The list is
     * reused between IME Next presses when caching is on.
     */
    private val siblingViews: MutableList<TextInputView> = mutableListOf()
    var phoneWatcher: PhoneMaskWatcher? = null

    private val container: ConstraintLayout by bindView(R.id.text_input_container)
    private val progress: ProgressBar by bindView(R.id.text_input_progress)
    private val titleView: TextView by bindView(R.id.text_input_title)
    val editView: EditText by bindView(R.id.text_input_edit)
    private val textView: TextView by bindView(R.id.text_input_text)
    private val iconView: ImageView by bindView(R.id.text_input_icon)
    private val checkView: CheckView by bindView(R.id.text_input_checkbox)
    private val transition by lazy { AutoTransition() }
    /**
     * Each read builds a new set cloned from the container's current constraints, so other
     * constraint changes are kept. Collapsing ties the title's bottom to the parent's bottom.
     */
    private val collapseTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            clone(container)
            connect(titleView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        }
    /**
     * Expanding only clears the title's bottom constraint, so its remaining constraints from the
     * layout decide where it sits.
     */
    private val expandTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            clone(container)
            clear(titleView.id, ConstraintSet.BOTTOM)
        }

    init {
        inflate(context, R.layout.custom_text_input, this)
        // Each instance's EditText gets its own id, so several fields in one hierarchy do not
        // collide when view state is saved and restored by id.
        editView.id = View.generateViewId()
    }

    /**
     * Does nothing if there are no items or if setItems was never called. The position is found
     * with indexOf, so a repeated string resolves to its first occurrence.
     */
    private fun showItemPicker() {
        if (items.isEmpty()) return

        val listener = itemListener ?: return

        showItemsPopup(items, textView.text.toString()) { item ->
            listener.onItemSelected(item, items.indexOf(item))
        }
    }

    /**
     * Defaults to the stored state. The checkbox branch uses its own pair of styles for the title
     * and the value text, and returns before the shared styles below.
     */
    private fun applyTitleStyle(newState: ActiveState = state) {
        if (inputType == InputType.CHECKBOX) {
            when (newState) {
                ActiveState.ACTIVE -> {
                    titleView.setTextStyle(R.style.TitleTextStyleCheckbox)
                    textView.setTextStyle(R.style.ValueTextStyle)
                }
                ActiveState.INACTIVE -> {
                    titleView.setTextStyle(R.style.HintTextStyle)
                    textView.setTextStyle(R.style.ValueTextStyleLight)
                }
            }
            return
        }

        val style = when (newState) {
            ActiveState.ACTIVE -> R.style.TitleTextStylePrimary
            ActiveState.INACTIVE -> when {
                // A title with an asterisk marks a required field. This check comes before the
                // CLICK check, so an empty required CLICK field gets the primary hint style.
                titleView.text.contains("*", ignoreCase = true) -> R.style.HintPrimaryTextStyle
                inputType == InputType.CLICK -> R.style.ValueTextStyle
                else -> R.style.HintTextStyle
            }
        }
        titleView.setTextStyle(style)
    }

    /**
     * Does nothing when there is no counter. Returning to INACTIVE restores the title without the
     * count.
     */
    private fun updateTitleWithCounter() {
        if (maxCount == 0) return
        when (state) {
            // The counter shows the characters remaining. For example, maxCount 100 with 37 typed
            // gives "Title - 63". textLength is refreshed by the EDIT text watcher.
            ActiveState.ACTIVE -> titleView.text = "$titleText - ${maxCount - textLength}"
            ActiveState.INACTIVE -> titleView.text = titleText
        }
    }

    /**
     * Adds one asterisk when required and strips every asterisk otherwise, including any that were
     * in the hint itself. For example, "Name" becomes "Name*". It also overwrites any counter text
     * shown in the title.
     */
    private fun applyRequiredMark() {
        if (required) {
            if (!titleText.contains("*")) {
                titleText += "*"
            }
        } else {
            titleText = titleText.replace("*", "")
        }

        titleView.text = titleText
        applyTitleStyle()
    }

    /**
     * Turns the stored state into what is shown. The counter runs before the style, and the
     * counter text keeps the asterisk, so the required check in applyTitleStyle still works.
     */
    private fun updateViewState(requestFocus: Boolean, clearFocus: Boolean, animate: Boolean) {
        if (inputType == InputType.CLICK) {
            // For CLICK the state comes only from whether the text view has text, whatever the
            // caller set. So activating an empty CLICK field leaves it INACTIVE.
            state = if (textView.text.isEmpty()) {
                ActiveState.INACTIVE
            } else {
                ActiveState.ACTIVE
            }
        }

        updateTitleWithCounter()
        applyTitleStyle()

        when (state) {
            ActiveState.ACTIVE -> {
                when (inputType) {
                    InputType.EDIT -> {
                        editView.show()

                        // Focus is requested before the keyboard is shown, so the keyboard opens
                        // for this EditText.
                        if (requestFocus) {
                            editView.requestFocus()
                            editView.showKeyboard()
                        }
                    }
                    else -> textView.show()
                }

                applyExpandState(expand = true, animate = animate)
            }
            ActiveState.INACTIVE -> {
                when (inputType) {
                    InputType.EDIT -> {
                        // clearFocus only has an effect here, in the INACTIVE branch for EDIT
                        // fields.
                        if (clearFocus) {
                            editView.clearFocus()
                        }
                        editView.hide()
                    }
                    else -> textView.hide()
                }
                applyExpandState(expand = false, animate = animate)
            }
        }
    }

    private fun applyExpandState(expand: Boolean, animate: Boolean) {
        // Only EDIT and SPINNER fields animate the title. The other types move it at once.
        val withAnim = animate && (inputType == InputType.EDIT || inputType == InputType.SPINNER)
        if (expand) expandTitle(withAnim) else collapseTitle(withAnim)
    }

    /**
     * Removes the root click listener, the focus listener and the text watcher that EDIT mode
     * added.
     */
    private fun resetEditListeners() {
        setOnClickListener(null)
        editView.onFocusChangeListener = null
        editView.removeTextWatcher()
    }

    fun applyInputViewType(inputViewType: InputType) {
        // Cleanup runs only when leaving EDIT, so the listeners are not dropped while the field
        // stays in edit mode.
        if (inputViewType != InputType.EDIT && inputType == InputType.EDIT) {
            resetEditListeners()
        }

        inputType = inputViewType

        iconView.setVisible(
            inputViewType == InputType.SPINNER ||
                    inputViewType == InputType.CLICK
        )
        checkView.setVisible(inputViewType == InputType.CHECKBOX)

        when (inputViewType) {
            InputType.EDIT -> {
                editView.show()
                textView.hide()
                setInputTypeEdit(editInputType)

                // A tap anywhere on the field activates it and opens the keyboard.
                setOnClickListener { activate(true, true) }

                val shownText = textView.text.toString()
                // Text shown earlier by the text view is moved into the edit view. With a phone
                // mask this is skipped, because the watcher owns the edit text.
                if (shownText.isNotEmpty() && phoneWatcher == null) {
                    editView.updateText(shownText)
                }

                // On focus loss, clearText(false) changes nothing unless the field is empty, in
                // which case it collapses the title.
                editView.setFocusChangeListener(OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        activate(shouldFocus = true, animate = true)
                    } else {
                        clearText(clearText = false, animate = true)
                    }
                })

                // Reports the masked value when a phone watcher is set, and the trimmed text
                // otherwise. The counter uses the untrimmed length.
                editView.addTextWatcher(true) { text ->
                    if (phoneWatcher != null) {
                        valueListener?.invoke(phoneWatcher?.getValue() ?: "")
                    } else {
                        valueListener?.invoke(text.trim())
                    }
                    if (maxCount != 0) {
                        textLength = text.length
                        updateTitleWithCounter()
                    }
                }
            }

            InputType.SPINNER -> {
                editView.hide()
                textView.hide()

                // The same listener is set on the root and on the icon, so both open the picker.
                val onClick = OnClickListener { showItemPicker() }
                setOnClickListener(onClick)
                iconView.setOnClickListener(onClick)
            }

            InputType.CLICK -> {
                editView.hide()
                textView.show()

                // Carries any typed text over into the text view when switching from edit to click
                // mode.
                val txt = editView.text.toString()
                if (txt.isNotEmpty()) {
                    textView.text = txt
                }
                // The root listener is removed here. It is supplied later through setClickListener
                // or setIconEnabled.
                setOnClickListener(null)
            }

            InputType.TEXT -> {
                editView.hide()
                textView.show()
                editView.text.toString().takeIf { it.isNotEmpty() }?.let { textView.text = it }
            }

            InputType.CHECKBOX -> {
                editView.hide()
                textView.show()

                // Each tap toggles the check, animates it, restyles the title and reports the new
                // selection through focusListener.
                setOnClickListener {
                    checkView.toggleSelection()
                    checkView.playCheckAnimation()

                    val newState = if (checkView.isSelected) {
                        ActiveState.ACTIVE
                    } else {
                        ActiveState.INACTIVE
                    }
                    applyTitleStyle(newState)
                    focusListener?.invoke(checkView.isSelected)
                }
            }
        }
    }

    /**
     * beginDelayedTransition must come before applyTo, so that the constraint change is captured
     * and animated.
     */
    private fun collapseTitle(animate: Boolean) {
        if (animate) {
            TransitionManager.beginDelayedTransition(container, transition)
        }
        collapseTitleSet.applyTo(container)
    }

    private fun expandTitle(animate: Boolean) {
        if (animate) {
            TransitionManager.beginDelayedTransition(container, transition)
        }
        expandTitleSet.applyTo(container)
    }

    // Activates the next visible editable field of the parent after this one
    private fun moveToNextField(actionId: Int, cache: Boolean, viewGroup: ViewGroup): Boolean {
        // Only the Next action is handled. Any other action returns false, so the editor's default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Without caching, the list is rebuilt on each press. With caching, it is built on the
            // first press, and children added later are not seen.
            if (!cache) siblingViews.clear()

            if (siblingViews.isEmpty()) {
                siblingViews.addAll(
                    viewGroup.children.mapNotNull { it as? TextInputView })
            }

            // The sibling list is in child order, so "next" walks the parent's children forwards.
            // If this view is not in the list, indexOf gives -1 and the search starts at 0. If
            // this view is the last entry, the search wraps to 0.
            var next = siblingViews.indexOf(this) + 1
            if (next >= siblingViews.size) {
                next = 0
            }

            if (next < 0) return false

            // The search does not wrap past the end. For example, with four fields, this field at
            // 1 and field 2 hidden, field 3 is activated if it is EDIT. If no later field matches,
            // it returns false.
            for (i in next until siblingViews.size) {
                val inputView = siblingViews[i]
                if (inputView.visibility == View.VISIBLE && inputView.inputType == InputType.EDIT) {
                    inputView.activate(shouldFocus = true, animate = true)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sets ACTIVE and redraws. For a CLICK field, updateViewState may still choose INACTIVE from
     * its text.
     */
    fun activate(shouldFocus: Boolean = true, animate: Boolean = true) {
        state = ActiveState.ACTIVE
        updateViewState(requestFocus = shouldFocus, clearFocus = true, animate = animate)
    }

    /**
     * Replaces the items and wraps the listener. With selectFirst, the caller's listener is told
     * about index 0 directly, and the first item is shown without animation.
     */
    override fun setItems(items: List<String>, listener: InputSpinnerListener, selectFirst: Boolean) {
        this.items.clear()
        this.items.addAll(items)

        itemListener = object : InputSpinnerListener {
            override fun onItemSelected(item: String, position: Int) {
                listener.onItemSelected(item, position)
                this@TextInputView.setTextValueAndState(item)
            }
        }

        if (items.isNotEmpty() && selectFirst) {
            listener.onItemSelected(items[0], 0)
            this.setTextValueAndState(items[0], false)
        }
    }

    override fun setFocusListener(listener: (Boolean) -> Unit) {
        this.focusListener = listener
    }

    /**
     * A non-positive value is ignored and earlier settings stay. needMask false still limits the
     * length but turns the counter off. For example, (100, false) gives a 100-character limit and
     * no counter.
     */
    fun setMaxCount(maxCount: Int, needMask: Boolean) {
        if (maxCount <= 0) return

        this.maxCount = when {
            needMask -> maxCount
            else -> 0
        }

        this.textLength = editView.text.length

        editView.setMaxLength(maxCount)
    }

    /**
     * Only applies to CLICK fields. Enabling it puts back the listener stored by setClickListener.
     */
    override fun setIconEnabled(enable: Boolean) {
        if (inputType != InputType.CLICK) return
        if (enable) {
            iconView.show()
            setOnClickListener(clickListener)
        } else {
            iconView.hide()
            setOnClickListener(null)
        }
    }

    override fun setClickListener(listener: OnClickListener?) {
        clickListener = listener
        setOnClickListener(listener)
    }

    /**
     * For SPINNER, text that is not among the items is ignored, and matching text is selected with
     * the listener triggered. For other types, empty text clears the field and collapses it.
     */
    override  fun setTextValue(text: String?, shouldFocus: Boolean) {
        if (inputType == InputType.SPINNER) {
            if (!text.isNullOrEmpty()) {
                val index = items.indexOf(text)
                if (index >= 0) selectItem(index, true)
            }
            return
        }

        if (text.isNullOrEmpty()) {
            clearText(clearText = true, animate = true)
            return
        }

        when (inputType) {
            InputType.EDIT -> {
                if (phoneWatcher != null) {
                    phoneWatcher?.setText(text)
                } else {
                    editView.setText(text)
                }
            }
            else -> textView.text = text
        }
        // Unlike setTextValueAndState, this may request focus and open the keyboard, depending on
        // shouldFocus.
        activate(shouldFocus = shouldFocus, animate = true)
    }

    /**
     * A checkbox reports its value as the string "true" or "false".
     */
    override fun getTextValue(): String {
        return when (inputType) {
            InputType.EDIT -> if (phoneWatcher != null) {
                phoneWatcher?.getValue() ?: ""
            } else {
                editView.text.trim().toString()
            }
            InputType.CHECKBOX -> if (checkView.isSelected) "true" else "false"
            else -> textView.text.trim().toString()
        }
    }

    /**
     * Ends pending delayed transitions on the container so none of them run after the view has
     * left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TransitionManager.endTransitions(container)
    }

    /**
     * A position outside the item list is ignored.
     */
    override fun selectItem(position: Int, triggerListener: Boolean) {
        val item = items.getOrNull(position) ?: return
        // The item is shown directly: setTextValue on a SPINNER field comes back here, and so the
        // wrapped item listener shows it without going through setTextValue again.
        setTextValueAndState(item)
        updateViewState(requestFocus = false, clearFocus = false, animate = true)
        if (triggerListener) itemListener?.onItemSelected(item, position)
    }

    /**
     * Never requests focus. Empty text moves the field to INACTIVE without clearing the stored
     * value. A set edit text has its cursor placed at the end.
     */
    override fun setTextValueAndState(text: String?, animate: Boolean) {
        if (!text.isNullOrEmpty()) {
            when (inputType) {
                InputType.EDIT -> {
                    if (phoneWatcher != null) {
                        phoneWatcher?.setText(text)
                    } else {
                        editView.setText(text)
                        editView.setSelection(text.length)
                    }
                }
                else -> textView.text = text
            }
            state = ActiveState.ACTIVE
            updateViewState(requestFocus = false, clearFocus = true, animate = animate)
        } else {
            state = ActiveState.INACTIVE
            updateViewState(requestFocus = false, clearFocus = true, animate = animate)
        }
    }

    /**
     * Autofill hints exist only from API 26, so on older devices this does nothing.
     */
    fun setAutofillType(autoFillType: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) editView.setAutofillHints(autoFillType)
    }

    /**
     * The style is applied in a post, which runs after the current message. focusListener is not
     * called here, unlike on a tap.
     */
    override fun setCheckbox(checked: Boolean) {
        checkView.isSelected = checked
        post {
            val newState = when {
                checked -> ActiveState.ACTIVE
                else -> ActiveState.INACTIVE
            }
            applyTitleStyle(newState)
        }
    }

    override fun setErrorTextResId(errorId: Int) {
        editView.error = getString(errorId)
    }

    /**
     * The type is always stored, but it is only applied to the EditText while the field is in EDIT
     * mode.
     */
    fun setInputTypeEdit(type: Int) {
        editInputType = type
        if (inputType != InputType.EDIT) return
        editView.inputType = type

        // Variations are numbers within their class, not bit flags, so class and variation are
        // compared whole: a URI or postal address field is no password.
        val classAndVariation = type and (AndroidInputType.TYPE_MASK_CLASS or AndroidInputType.TYPE_MASK_VARIATION)
        // Flags outside these masks, such as no-suggestions, do not stop a match. TYPE_CLASS_TEXT
        // or TYPE_TEXT_VARIATION_PASSWORD gives the text password variation as the flag.
        val flag = when {
            classAndVariation == AndroidInputType.TYPE_CLASS_TEXT or AndroidInputType.TYPE_TEXT_VARIATION_PASSWORD ->
                AndroidInputType.TYPE_TEXT_VARIATION_PASSWORD
            classAndVariation == AndroidInputType.TYPE_CLASS_NUMBER or AndroidInputType.TYPE_NUMBER_VARIATION_PASSWORD ->
                AndroidInputType.TYPE_NUMBER_VARIATION_PASSWORD
            else -> 0
        }

        // Non-password types leave the icon as it was.
        if (flag != 0) {
            iconView.isSelected = true
            iconView.setImageResource(R.drawable.ic_password_show)
            // Toggles between the password variation and the visible password variation
            iconView.setOnClickListener { view ->
                val toggledType = editView.inputType xor AndroidInputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD xor flag
                if (view.isSelected) {
                    view.isSelected = false
                    iconView.setImageResource(R.drawable.ic_password_hide)
                    editView.inputType = toggledType or AndroidInputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    view.isSelected = true
                    iconView.setImageResource(R.drawable.ic_password_show)
                    editView.inputType = toggledType or flag
                }

                // Puts the cursor back at the end after the input type change.
                editView.setSelection(editView.text.length)
            }

            // The eye icon is shown only while the field has text.
            editView.addTextVisibilityWatcher { text ->
                iconView.setVisible(text.isNotEmpty())
            }
        }
    }

    override fun setInputViewType(inputViewType: InputType) {
        applyInputViewType(inputViewType)
    }

    /**
     * Stores the flag and rebuilds the title with or without the asterisk.
     */
    override fun setRequired(required: Boolean) {
        this.required = required
        applyRequiredMark()
    }

    /**
     * Only has an effect on TEXT fields.
     */
    fun setTextColor(@ColorInt color: Int) {
        if (inputType != InputType.TEXT) return

        textView.setTextColor(color)
    }

    /**
     * Only has an effect on TEXT fields. It switches the value between the bold and the normal
     * value style.
     */
    fun setTextValueBold(bold: Boolean) {
        if (inputType != InputType.TEXT) return

        if (bold) {
            textView.setTextStyle(R.style.ValueTextStyleBold)
        } else {
            textView.setTextStyle(R.style.ValueTextStyle)
        }
    }

    /**
     * The new hint replaces the title, and the required mark is applied to it again.
     */
    fun setTitleHint(hint: String) {
        titleText = hint
        applyRequiredMark()
    }

    /**
     * The container is hidden while the progress bar is shown. showContent does the reverse.
     */
    override fun showProgress() {
        container.setInvisible()
        progress.show()
    }

    override fun showContent() {
        container.show()
        progress.hide()
    }

    /**
     * With clearText false the value is only checked, and the field collapses only if it is empty.
     * The INACTIVE branch never requests focus.
     */
    fun clearText(clearText: Boolean = false, animate: Boolean = true) {
        if (clearText) {
            when (inputType) {
                InputType.EDIT -> {
                    // The masked phone text is cleared through the watcher.
                    if (phoneWatcher == null) editView.setText("") else phoneWatcher?.clear()
                }
                else -> textView.text = ""
            }
        }

        val isEmpty = when (inputType) {
            InputType.EDIT -> if (phoneWatcher != null) {
                (phoneWatcher?.getValue() ?: "").isEmpty()
            } else {
                editView.text.isEmpty()
            }
            else -> textView.text.isEmpty()
        }

        if (isEmpty) {
            state = ActiveState.INACTIVE
            updateViewState(requestFocus = true, clearFocus = true, animate = animate)
        }
    }

    /**
     * Always moves to INACTIVE and redraws without animation, unlike clearText.
     */
    override fun resetValue() {
        when (inputType) {
            InputType.EDIT -> if (phoneWatcher != null) {
                phoneWatcher?.clear()
            } else {
                editView.setText("")
                editView.setSelection(0)
            }
            else -> textView.text = ""
        }
        state = ActiveState.INACTIVE
        updateViewState(requestFocus = false, clearFocus = true, animate = false)
    }

    fun configureImeAction(target: View?, isCached: Boolean = true) {
        // NAVIGATE_NEXT and the action are cleared first so that only one of them ends up set.
        // Other imeOptions bits are kept.
        val options = editView.imeOptions and EditorInfo.IME_FLAG_NAVIGATE_NEXT.inv() and
            EditorInfo.IME_MASK_ACTION.inv()

        // A ViewGroup target turns on Next navigation through moveToNextField over its children.
        // Any other target, including null, gets the Done action.
        if (target is ViewGroup) {
            editView.imeOptions = options or EditorInfo.IME_FLAG_NAVIGATE_NEXT
            editView.setOnEditorActionListener { _, actionId, _ ->
                moveToNextField(actionId, isCached, target)
            }
        } else {
            editView.imeOptions = options or EditorInfo.IME_ACTION_DONE
        }
    }
}
