/*
 * Backs a RecyclerView with a growing list of pages plus an optional loading footer row placed
 * after the data. Subclasses supply item view types, holders and binding, while the adapter routes
 * the footer type to its own holder and every other type to them. A shared PagingScrollListener is
 * added to the RecyclerView on attach, removed on detach, and handed the load-more action that
 * passes the last loaded item to the caller's listener. The size of each incoming page, compared
 * with the listener's page size, decides whether the footer stays.
 */
package com.norneno.presentation.base.adapter.paging

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KazanKamin.R

abstract class PagingAdapter<T, VH : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        // View type of the loading footer appended after the data items
        private const val ITEM_TYPE_LOADING = 100
    }

    private val scrollListener = PagingScrollListener()
    private val items = mutableListOf<T>()
    /**
     * Starts true, so a fresh adapter with no items reports one row: the footer alone.
     */
    private var loadingVisible = true
    /**
     * When false the footer never shows and setLoadingVisible ignores calls, whatever
     * loadingVisible holds.
     */
    private var footerEnabled = true
    /**
     * Index of the footer row; -1 until getItemCount sets it.
     */
    private var loadingPosition = -1
    private var loadMoreAction: (() -> Unit)? = null

    fun isFooterEnabled(): Boolean = footerEnabled

    open val dataSize: Int
        get() = items.size

    fun getItems(): MutableList<T> = items

    fun getItem(index: Int): T = items[index]

    /**
     * Records the footer index as a side effect: with 10 items and the footer on, loadingPosition
     * becomes 10 and the count 11. getItemViewType compares against that value, so it relies on a
     * count call having come first.
     */
    override fun getItemCount(): Int {
        val dataCount = dataSize
        return if (loadingVisible && footerEnabled) {
            loadingPosition = dataCount
            dataCount + 1
        } else {
            dataCount
        }
    }

    override fun getItemViewType(position: Int): Int =
        if (position == loadingPosition && loadingVisible && footerEnabled) {
            ITEM_TYPE_LOADING
        } else {
            getCustomViewType(position)
        }

    fun getPageSize(): Int = scrollListener.getPageSize()

    fun setFooterEnabled(enable: Boolean) {
        footerEnabled = enable
        notifyDataSetChanged()
    }

    /**
     * The wrapper checks the footer state when it runs, so no load is requested once the footer is
     * hidden or disabled; with no items the listener receives null.
     */
    fun setOnLoadMoreListener(listener: (T?) -> Unit) {
        loadMoreAction = {
            if (loadingVisible && footerEnabled) {
                val last = items.getOrNull(items.size - 1)
                listener.invoke(last)
            }
        }
        scrollListener.setOnLoadMoreListener(loadMoreAction)
    }

    /**
     * Refreshes the list only on a real change, so repeated calls with the same value do nothing.
     */
    fun setLoadingVisible(visible: Boolean) {
        if (!footerEnabled) return
        if (loadingVisible != visible) {
            loadingVisible = visible
            notifyDataSetChanged()
        }
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(newItems: List<T>?) {
        newItems ?: return
        // A page whose size equals the listener's page size suggests more data, so the
        // footer stays; a shorter page hides it.
        setLoadingVisible(newItems.size == getPageSize())
        // If every new item is already held nothing is added, though the footer state was already
        // updated above.
        if (items.containsAll(newItems)) return
        // The new items go after the old ones and before the footer, which stays the last row.
        // A first page is notified as a whole change: inserted before a lone footer row, it would
        // leave the list scrolled to that footer.
        val start = items.size
        items.addAll(newItems)
        if (start == 0) notifyDataSetChanged() else notifyItemRangeInserted(start, newItems.size)
    }

    /**
     * Replaces the whole list and resets the scroll listener, unlike addItems; a null list only
     * empties the items and leaves the footer state as it was.
     */
    fun setItems(newItems: List<T>?) {
        if (newItems == null) {
            items.clear()
            notifyDataSetChanged()
            return
        }
        resetScrollState()
        // Example: with a page size of 20, a 20-item list keeps the footer and a 7-item list hides
        // it.
        setLoadingVisible(newItems.size == getPageSize())
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun resetScrollState() {
        scrollListener.reset()
    }

    @CallSuper
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(scrollListener)
    }

    @Suppress("UNCHECKED_CAST")
    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer has nothing to bind and its holder is not a VH, so it must not reach the cast
        // below.
        if (holder.itemViewType == ITEM_TYPE_LOADING) return
        bindItem(holder as VH, position)
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType != ITEM_TYPE_LOADING) {
            createItemViewHolder(parent, viewType)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_loading, parent, false)
            LoadingViewHolder(view)
        }

    @CallSuper
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Subclasses returning several types must avoid 100, the footer's type.
     */
    open fun getCustomViewType(position: Int): Int = 0

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun bindItem(viewHolder: VH, position: Int)

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
