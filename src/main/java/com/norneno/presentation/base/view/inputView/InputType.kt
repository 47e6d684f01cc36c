package com.norneno.presentation.base.view.inputView

/** How a TextInputView takes its value. */
enum class InputType { EDIT, SPINNER, CLICK, TEXT, CHECKBOX }

/** Told the item picked on a SPINNER field. */
interface InputSpinnerListener {
    /**
     * position is the item's index in the list handed to the spinner.
     */
    fun onItemSelected(item: String, position: Int)
}
