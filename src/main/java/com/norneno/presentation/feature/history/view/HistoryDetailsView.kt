package com.norneno.presentation.feature.history.view

import com.norneno.data.dto.history.Order

/** The order details screen: loading, the order, and its repeat and feedback buttons. */
interface HistoryDetailsView {
    fun showLoading()
    fun showContent()
    fun showOrder(order: Order)
    fun setRepeatClick(action: () -> Unit)
    fun setWriteFeedback(action: () -> Unit)
}
