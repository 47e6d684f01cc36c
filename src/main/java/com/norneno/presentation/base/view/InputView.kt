package com.norneno.presentation.base.view

import android.view.View
import com.norneno.presentation.base.view.inputView.InputSpinnerListener
import com.norneno.presentation.base.view.inputView.InputType

/** An input row of a form (TextInputView): its value, type, state and listeners. */
interface InputView {
    fun setItems(items: List<String>, listener: InputSpinnerListener, selectFirst: Boolean)
    fun setFocusListener(listener: (Boolean) -> Unit)
    fun setIconEnabled(enable: Boolean)
    fun setClickListener(listener: View.OnClickListener?)
    /**
     * By default the value is set without moving focus.
     */
    fun setTextValue(text: String?, shouldFocus: Boolean = false)
    fun getTextValue(): String
    fun selectItem(position: Int, triggerListener: Boolean)
    fun setTextValueAndState(text: String?, animate: Boolean = true)
    fun setCheckbox(checked: Boolean)
    fun setErrorTextResId(errorId: Int)
    fun setInputViewType(inputViewType: InputType)
    fun setRequired(required: Boolean)
    fun showProgress()
    fun showContent()
    fun resetValue()

    /**
     * Selecting by index always runs the spinner listener.
     */
    fun selectIndex(index: Int) = selectItem(index, true)
    /**
     * These forward to setClickListener and resetValue, so an implementation only needs to supply
     * those two.
     */
    fun setOnInputClickListener(listener: View.OnClickListener?) = setClickListener(listener)
    fun clearValue() = resetValue()
    /** A note under the row; TextInputView has no place for one. */
    fun setMessage(message: String?) {}
}
