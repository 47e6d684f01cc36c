/*
 * Shows notifications in a paging list whose adapter asks for more through its load-more listener.
 * Each request passes the number of items already loaded and the adapter's page size, and a
 * successful page is appended through addItems. The adapter is a field of the fragment, so its
 * loaded pages outlive a recreated view.
 */
package com.norneno.presentation.feature.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.Notification
import com.norneno.data.ws.response.ListResponse
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.request.NotificationsRequest
import com.norneno.presentation.base.adapter.paging.PagingAdapter
import com.norneno.presentation.feature.notification.view.NotificationItemView

/** The server's notifications, newest first, a page at a time: the next page loads at the end of the list. */
class NotificationsFragment : BaseFragment() {
    /**
     * Created with the fragment rather than the view, so when the view is recreated the list gets
     * back the items already loaded.
     */
    private val adapter = NotificationsAdapter()

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.notifications_toolbar))
        val list = view.findViewById<RecyclerView>(R.id.notifications_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // The first page loads this way too: the list's first layout shows the loading row at its end.
        adapter.setOnLoadMoreListener { loadPage() }
    }

    private fun loadPage() {
        val handler = DefaultResponseHandler<ListResponse<Notification>>()
        // No onError is set, so a failed page adds nothing.
        handler.onSuccess { adapter.addItems(it.data) }
        // The first argument is dataSize, the number of items already held: after two pages of 20
        // the next request passes 40.
        norneNoController().executeRequest(NotificationsRequest(adapter.dataSize, adapter.getPageSize()), handler)
    }

    private class NotificationsAdapter : PagingAdapter<Notification, RecyclerView.ViewHolder>() {
        /**
         * An empty holder; all binding happens in bindItem.
         */
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)) {}

        /**
         * The root of item_notification must be a NotificationItemView for this cast.
         */
        override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int) =
            (viewHolder.itemView as NotificationItemView).bind(getItem(position))
    }
}
