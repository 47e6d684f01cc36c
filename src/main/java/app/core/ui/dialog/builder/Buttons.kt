/*
 * Extension functions that add a ButtonModel to a DialogBuilder, with a tag naming the button's
 * role: button, positive, negative or apply.
 */
package app.core.ui.dialog.builder

import androidx.annotation.StringRes
import app.core.ui.dialog.bottom.ButtonModel
import app.core.ui.dialog.bottom.DialogBuilder
import com.NorneNo.KazanKamin.R

// The buttons a dialog's builder block adds; each click runs its action and closes the dialog.
fun DialogBuilder.addButton(@StringRes text: Int, action: () -> Unit) = add(ButtonModel(text, "button", action))
/**
 * The text defaults to R.string.general_good unless the caller passes one.
 */
fun DialogBuilder.positiveButton(@StringRes text: Int = R.string.general_good, onClickAction: () -> Unit) =
    add(ButtonModel(text, "positive", onClickAction))
fun DialogBuilder.negativeButton(@StringRes text: Int = R.string.general_cancel, onClickAction: () -> Unit) =
    add(ButtonModel(text, "negative", onClickAction))
/**
 * okButton and cancelButton only fill in the default texts.
 */
fun DialogBuilder.okButton(onClickAction: () -> Unit) = positiveButton(onClickAction = onClickAction)
fun DialogBuilder.cancelButton(onClickAction: () -> Unit) = negativeButton(onClickAction = onClickAction)
/**
 * Uses the same text as the default positive button, but its tag is apply.
 */
fun DialogBuilder.addApplyButton(action: () -> Unit) = add(ButtonModel(R.string.general_good, "apply", action))
