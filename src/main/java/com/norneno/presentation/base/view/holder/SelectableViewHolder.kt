package com.norneno.presentation.base.view.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row that a tap on its selectable view selects or unselects; onRefresh shows the change. */
abstract class SelectableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var isSelected = false

    fun setSelectableView(view: View) = view.setOnClickListener {
        // A recycled holder keeps its last value, so whoever binds the row must set isSelected.
        isSelected = !isSelected
        onRefresh()
    }

    abstract fun onRefresh()
}
