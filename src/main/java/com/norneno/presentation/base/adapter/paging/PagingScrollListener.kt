package com.norneno.presentation.base.adapter.paging

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled to its last rows; once per item count, until
 * reset. A page holds getPageSize() items.
 */
class PagingScrollListener : RecyclerView.OnScrollListener() {
    private var listener: (() -> Unit)? = null
    private var requestedAt = -1

    fun getPageSize() = PAGE_SIZE

    fun setOnLoadMoreListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    /**
     * Call after reloading from the first page; otherwise the same item count would not ask again.
     */
    fun reset() {
        requestedAt = -1
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val count = layoutManager.itemCount
        // Fires when the last visible row is one of the last two. Remembering the count stops
        // repeats until items are added or reset is called. An empty list fires too: position -1
        // is at least -2.
        if (count != requestedAt && layoutManager.findLastVisibleItemPosition() >= count - 2) {
            requestedAt = count
            listener?.invoke()
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
