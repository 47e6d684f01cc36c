package app.core.ui.dialog.bottom

import androidx.annotation.StringRes

/** One dialog button: its text, the tag its view carries and what a click does. */
class ButtonModel(@StringRes val text: Int, val tag: String, val action: () -> Unit)

/** Collects the buttons a dialog's builder block adds (see app.core.ui.dialog.builder). */
class DialogBuilder {
    /**
     * Buttons are kept in the order they were added.
     */
    private val models = mutableListOf<ButtonModel>()

    fun add(model: ButtonModel) {
        models.add(model)
    }

    /**
     * This is the builder's own list, in add order.
     */
    fun getModels(): List<ButtonModel> = models
}
