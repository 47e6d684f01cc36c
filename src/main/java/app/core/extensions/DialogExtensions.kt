package app.core.extensions

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.core.ui.dialog.bottom.ButtonModel
import app.core.ui.dialog.bottom.DialogBuilder
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.view.BottomPicker
import com.norneno.presentation.base.view.PrimaryButtonView

/** An alert with the message, the view under it and the builder's buttons; shown by the caller. */
fun Context.createDialog(message: String, view: View? = null, builder: DialogBuilder.() -> Unit): AlertDialog {
    // The buttons go under the optional view, in a padded column set as the alert's view.
    val buttons = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val content = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        // 16 dp on the sides and bottom and none at the top, so the content sits right under the
        // message.
        setPadding(dp(16), 0, dp(16), dp(16))
        view?.let { addView(it) }
        addView(buttons)
    }
    val dialog = AlertDialog.Builder(this).setMessage(message).setView(content).create()
    // Every button dismisses the dialog after its own action, so an action never needs to dismiss
    // it.
    DialogUtils.addButtons(buttons, DialogBuilder().apply(builder).getModels()) { dialog.dismiss() }
    return dialog
}

fun Context.showMessageDialog(message: String, builder: DialogBuilder.() -> Unit) =
    createDialog(message, null, builder).show()

/** Shows content in a BottomDialog over the activity this context belongs to. */
fun Context.showInBottomDialog(content: View): BottomDialog {
    var activity = this
    // Unwraps ContextWrappers down to the FragmentActivity. The context must be one or wrap one,
    // or the cast throws.
    while (activity !is FragmentActivity) activity = (activity as ContextWrapper).baseContext
    return BottomDialog.createAndShow(content, activity.supportFragmentManager, activity, false, null)
}

/** Lets the user pick one of items on a BottomPicker in a BottomDialog. */
fun View.showItemsPopup(items: List<String>, selected: String?, onSelected: (String) -> Unit) {
    val picker = BottomPicker(context)
    val dialog = context.showInBottomDialog(picker)
    // Closing the picker only hides the sheet. A pick first reports the item, then hides the
    // sheet.
    picker.showSimplePicker(items, selected, { dialog.hideSheet() }) {
        onSelected(it)
        dialog.hideSheet()
    }
}

/** Dialog helpers called as static functions. */
object DialogUtils {
    /**
     * Adds one button per model, tagged with the model's tag; a click runs the model's action and
     * then onDismiss. Returns the height the buttons take.
     */
    fun addButtons(container: LinearLayout, buttons: List<ButtonModel>, onDismiss: () -> Unit): Int {
        val height = container.context.getDimension(R.dimen.dialog_button_height)
        buttons.forEach { model ->
            val button = PrimaryButtonView(container.context)
            button.setText(model.text)
            button.tag = model.tag
            button.setOnClickListener {
                model.action()
                onDismiss()
            }
            container.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        }
        // All buttons share one height, so three buttons at 48 px take 144 px.
        return height * buttons.size
    }

    fun showError(context: Context, message: String, builder: DialogBuilder.() -> Unit) =
        context.showMessageDialog(message, builder)

    fun showErrorRes(context: Context, @StringRes message: Int, builder: DialogBuilder.() -> Unit) =
        showError(context, context.getString(message), builder)

    fun showDialog(context: Context, @StringRes message: Int, builder: DialogBuilder.() -> Unit) =
        showErrorRes(context, message, builder)
}
