/*
 * Keeps the drawer items in a list, drawing a header-type item with the header layout and any
 * other item as a LeftMenuItemView row. A single selected position is highlighted, and clicks on
 * non-header rows report the item's type to the listener.
 */
package app.core.ui.screens.leftmenu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.view.LeftMenuHeaderView
import com.norneno.presentation.feature.main.view.LeftMenuItemView

/** The drawer's rows: the header (logo and district) first, then one row per item; a tap reports the item's type. */
class LeftMenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<MenuItem>()
    /**
     * NO_POSITION (-1) means no row is highlighted yet.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private var listener: ((MenuTypeItem) -> Unit)? = null

    fun setOnItemClickListener(listener: (MenuTypeItem) -> Unit) {
        this.listener = listener
    }

    fun getItem(position: Int): MenuItem = items[position]

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /** A null item is left out. */
    fun addItem(item: MenuItem?) = item?.let { addItems(listOf(it)) }

    fun addItems(newItems: List<MenuItem>) {
        items.addAll(newItems)
        // The start is worked out after addAll: 3 items plus 2 new ones insert at 3, count 2.
        notifyItemRangeInserted(items.size - newItems.size, newItems.size)
    }

    /**
     * indexOf uses equals, and an absent item gives -1, which changed skips.
     */
    fun updateItem(item: MenuItem) = changed(items.indexOf(item))

    fun setSelectedPosition(position: Int) {
        // Both the old and the new position are redrawn so that only one row looks selected.
        changed(selectedPosition)
        selectedPosition = position
        changed(position)
    }

    private fun changed(position: Int) {
        if (position >= 0) notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    /**
     * Type 1 is the header, 0 any other item; onCreateViewHolder picks the layout from it.
     */
    override fun getItemViewType(position: Int) = if (items[position].type == MenuTypeItem.HEADER) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.item_left_menu_header else R.layout.item_left_menu
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // The header is recognised by its view class, so item_left_menu_header's root has to be a
        // LeftMenuHeaderView.
        if (view is LeftMenuHeaderView) {
            view.findViewById<TextView>(R.id.left_drawer_header_title).text = item.title
            view.updateLogo()
            return
        }
        (view as LeftMenuItemView).bind(item)
        view.isSelected = position == selectedPosition
        // The listener is read at click time, so one set after binding still gets clicks.
        view.setOnClickListener(View.OnClickListener { listener?.invoke(item.type) })
    }
}
