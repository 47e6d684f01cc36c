package com.norneno.presentation.base.view.titlelist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.core.extensions.dp
import app.core.extensions.setTextStyle
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.managers.TextDataManager
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.inputView.InputSpinnerListener
import com.norneno.presentation.base.view.inputView.InputType
import android.text.InputType as AndroidInputType

/**
 * A form: one row (TitleListHolder) per TitleModel under an optional group title. The listeners
 * are read when a row is used, so they may be set before or after the rows are built; the spinner
 * creators are read while the rows are built.
 */
class TitleListView(context: Context) : LinearLayout(context) {
    /** The rows by model, in the order they were added. */
    val views = linkedMapOf<TitleModel, TitleListHolder>()
    /**
     * Built anew on each read; rows added or replaced later are not in a map already taken.
     */
    val inputViews: Map<TitleModel, InputView> get() = views.mapValues { it.value.inputView }

    var isEditable = true
        set(value) {
            field = value
            // Only rows present now change; rows added later start enabled whatever this value is.
            views.values.forEach { it.inputView.editView.isEnabled = value }
        }

    private val dataManager = TextDataManager()
    private var imeParent: ViewGroup? = null
    private var valueListener: ((TextDataModelName, String) -> Unit)? = null
    private var clickListener: ((TextDataModelName) -> Unit)? = null
    private var itemsCreator: ((TextDataModelName) -> List<String>?)? = null
    private var spinnerListenerCreator: ((TextDataModelName) -> InputSpinnerListener?)? = null

    init {
        orientation = VERTICAL
    }

    /** Adds the title (when not empty) and the rows; parent is the container the form goes into. */
    fun populate(title: String?, items: List<TitleModel>, parent: ViewGroup? = null) {
        // Kept so that rows added later by replaceItem get the same IME set-up.
        imeParent = parent
        if (!title.isNullOrEmpty()) addView(TextView(context).apply {
            text = title
            setTextStyle(R.style.HintPrimaryTextStyle)
            setPadding(context.dp(16), context.dp(16), context.dp(16), 0)
        })
        // childCount puts each row after the title and the rows before it.
        items.forEach { addRow(it, childCount) }
    }

    fun setup(title: String?, items: List<TitleModel>, parent: ViewGroup) = populate(title, items, parent)

    fun addFields(title: String?, items: List<TitleModel>, parent: ViewGroup) = populate(title, items, parent)

    fun setData(title: String?, items: List<TitleModel>) = populate(title, items)

    fun setItems(title: String?, items: List<TitleModel>) = populate(title, items)

    private fun addRow(model: TitleModel, index: Int) {
        val holder = TitleListHolder(LayoutInflater.from(context).inflate(R.layout.title_list_item, this, false))
        addView(holder.itemView, index)
        val input = holder.inputView
        val name = model.modelName
        input.setInputViewType(model.inputType)
        // The lambda reads clickListener at tap time, so the listener may be set after the rows
        // are built.
        if (model.inputType == InputType.CLICK) input.setClickListener { clickListener?.invoke(name) }
        // bind comes before the input type is chosen, because the choice below checks the
        // phoneWatcher that binding may set.
        holder.bind(model, dataManager)
        input.setInputTypeEdit(when {
            input.phoneWatcher != null -> AndroidInputType.TYPE_CLASS_PHONE
            model.singleLine -> AndroidInputType.TYPE_CLASS_TEXT
            else -> AndroidInputType.TYPE_CLASS_TEXT or AndroidInputType.TYPE_TEXT_FLAG_MULTI_LINE
        })
        input.configureImeAction(imeParent)
        input.valueListener = { valueListener?.invoke(name, it) }
        // The items are read once, here; a null list leaves the spinner empty, and a missing
        // listener creator gets a do-nothing listener.
        if (model.inputType == InputType.SPINNER) itemsCreator?.invoke(name)?.let { items ->
            input.setItems(items, spinnerListenerCreator?.invoke(name) ?: object : InputSpinnerListener {
                override fun onItemSelected(item: String, position: Int) {}
            }, false)
        }
        // The starting value is set last, after the input type, icon and listeners are in place.
        model.value?.let { input.setTextValue(it) }
        // In the linked map a replaced row moves to the end of the order, whatever its place on
        // screen.
        views[model] = holder
    }

    /** Puts item in place of the row with the same model name. */
    fun replaceItem(item: TitleModel) {
        // Matched by model name; nothing happens when no row has that name.
        val old = views.keys.firstOrNull { it.modelName == item.modelName } ?: return
        // The new row takes the old row's child index, so it stays below the title and among its
        // neighbours.
        val index = indexOfChild(views.remove(old)!!.itemView)
        removeViewAt(index)
        addRow(item, index)
    }

    private fun row(name: TextDataModelName) = views.entries.firstOrNull { it.key.modelName == name }?.value

    /** Called with the field and its value as the user edits a text row. */
    fun setListener(listener: (TextDataModelName, String) -> Unit) {
        valueListener = listener
    }

    /** Called when a CLICK row is tapped. */
    fun setClickListener(listener: (TextDataModelName) -> Unit) {
        clickListener = listener
    }

    fun setSpinnerItemsCreator(creator: (TextDataModelName) -> List<String>?) {
        itemsCreator = creator
    }

    fun setSpinnerListenerCreator(creator: (TextDataModelName) -> InputSpinnerListener?) {
        spinnerListenerCreator = creator
    }

    fun setFieldValue(name: TextDataModelName, value: String) {
        // Does nothing when no row has that name.
        row(name)?.text = value
    }

    fun setItemValue(name: TextDataModelName, value: String) = setFieldValue(name, value)

    fun setItemClickable(name: TextDataModelName, clickable: Boolean) {
        row(name)?.inputView?.setIconEnabled(clickable)
    }

    fun setFieldEnabled(name: TextDataModelName, enabled: Boolean) {
        row(name)?.inputView?.editView?.isEnabled = enabled
        // Disabling a field also turns off its icon.
        setItemClickable(name, enabled)
    }

    fun setIcon(@DrawableRes icon: Int, name: TextDataModelName) {
        row(name)?.iconView?.setImageResource(icon)
    }
}
