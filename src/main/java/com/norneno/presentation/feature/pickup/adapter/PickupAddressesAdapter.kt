/*
 * Shows pickup points as plain text rows built in code; each row keeps the point it was bound to
 * and hands it over when tapped. setItems swaps the whole list and redraws every row, and the
 * listener may be set before or after the items.
 */
package com.norneno.presentation.feature.pickup.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.extensions.dp
import app.core.extensions.setTextStyle
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PickupAddress

/** The pickup points, one row each (name and address); a tapped row goes to the click listener. */
class PickupAddressesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = emptyList<PickupAddress>()
    private var clickListener: ((PickupAddress) -> Unit)? = null

    fun setClickListener(listener: (PickupAddress) -> Unit) {
        clickListener = listener
    }

    fun setItems(items: List<PickupAddress>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * There is one view type, so one anonymous holder class: the row is a bare TextView padded 16
     * dp at the sides and 12 dp at top and bottom.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
        setTextStyle(R.style.MainTextView)
        setPadding(context.dp(16), context.dp(12), context.dp(16), context.dp(12))
    }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val address = items[position]
        (holder.itemView as TextView).text = "${address.name}\n${address.address}"
        // The listener is read at tap time, so if none is set a tap does nothing.
        holder.itemView.setOnClickListener { clickListener?.invoke(address) }
    }
}
