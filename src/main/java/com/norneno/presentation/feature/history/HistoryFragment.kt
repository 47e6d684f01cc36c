/*
 * Lists the client's orders through a PagingAdapter whose load-more callback requests each page by
 * offset and size. A row is a plain order row, or a timed row while OrderStatusHelper says the
 * order's timer is active; a timed row can ask for its order to be reloaded through refresh.
 * refresh fetches that one order and replaces it in the list only when it differs. The adapter
 * also remembers which orders have their courier map expanded, so that state survives rows being
 * rebound while scrolling.
 */
package com.norneno.presentation.feature.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.extensions.ResourceUtils
import app.core.presentation.base.fragment.BaseFragment
import app.core.ui.feature.history.orders.list.ExpandListener
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.response.ListResponse
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.history.OrderStatusHelper
import com.norneno.domain.request.OrderDetailsRequest
import com.norneno.domain.request.OrderHistoryRequest
import com.norneno.presentation.base.adapter.paging.PagingAdapter
import com.norneno.presentation.feature.history.view.HistoryOrderItemView
import com.norneno.presentation.feature.history.view.HistoryTimeOrderItemView

/** The client's orders, newest first, a page at a time; an order in progress counts down and reloads at the end. */
class HistoryFragment : BaseFragment() {
    /**
     * Held by the fragment rather than the view, so loaded pages and expanded maps stay when the
     * view is recreated; onViewCreated attaches it again.
     */
    private val adapter = OrdersAdapter()

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.history_toolbar))
        val list = view.findViewById<RecyclerView>(R.id.history_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // The first page loads this way too: the list's first layout shows the loading row at its end.
        adapter.setOnLoadMoreListener { loadPage() }
    }

    private fun loadPage() {
        val handler = DefaultResponseHandler<ListResponse<Order>>()
        // Each page is appended after the orders already loaded.
        handler.onSuccess { adapter.addItems(it.data) }
        // The offset is the number already loaded: with a page size of 20 and 40 orders shown, the
        // next request asks for 20 starting at 40.
        norneNoController().executeRequest(OrderHistoryRequest(adapter.dataSize, adapter.getPageSize()), handler)
    }

    /** Loads the row's order again and shows it if it changed. */
    private fun refresh(position: Int) {
        // items must be mutable, because the response writes into it.
        val items = adapter.getItems()
        val handler = DefaultResponseHandler<Order>()
        handler.onSuccess { order ->
            val index = items.indexOfFirst { it.id == order.id }
            // Found by id when the response arrives, and changed only when different, so an
            // unchanged order does not rebind its row.
            if (index >= 0 && items[index] != order) {
                items[index] = order
                adapter.notifyItemChanged(index)
            }
        }
        // A position beyond the list returns without sending a request.
        norneNoController().executeRequest(OrderDetailsRequest(items.getOrNull(position)?.id ?: return), handler)
    }

    private inner class OrdersAdapter : PagingAdapter<Order, RecyclerView.ViewHolder>() {
        /** The orders whose courier map is open. */
        private val expanded = mutableSetOf<String>()

        /**
         * The type is asked again when a row is rebound, so an order whose timer has stopped gets
         * the plain row after refresh changes it.
         */
        override fun getCustomViewType(position: Int) = if (OrderStatusHelper.isTimerActive(getItem(position))) 1 else 0

        /**
         * 1 gives the timed layout and 0 the plain one; the holder adds nothing, because bindItem
         * works on the row view itself.
         */
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(LayoutInflater
            .from(parent.context).inflate(if (viewType == 1) R.layout.item_history_time_order else R.layout.item_history_order, parent, false)) {}

        override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val order = getItem(position)
            val open = { ResourceUtils.router.navigateTo(HistoryDetailsFragment.screen(order.id), false) }
            val listener = object : ExpandListener {
                override fun onExpandChanged(expand: Boolean) {
                    // Recorded by order id, so the state follows the order and not the reused row.
                    if (expand) expanded += order.id else expanded -= order.id
                }
            }
            val row = viewHolder.itemView
            if (row is HistoryTimeOrderItemView) {
                // refresh later looks up the order by the position passed here.
                row.bind(order, open, ::refresh, position)
                row.expandListener = listener
                // The state saved for this order is restored on every bind, since a reused row may
                // still show another order's state.
                row.expandMap(order.id in expanded, false)
            } else if (row is HistoryOrderItemView) {
                row.bind(order, open)
                row.expandListener = listener
                row.expandMap(order.id in expanded, false)
            }
        }
    }
}
