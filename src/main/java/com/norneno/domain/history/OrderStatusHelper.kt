package com.norneno.domain.history

import android.content.Context
import androidx.core.content.ContextCompat
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import com.norneno.data.dto.history.OrderStatus.*
import com.norneno.domain.App

/** An order's status: as the app knows it, its colour and text, and whether its countdown runs. */
object OrderStatusHelper {
    /** An order with no status counts as not processed yet. */
    fun getStatus(order: Order): OrderStatus = order.status ?: STATUS_NOT_PROCESSED

    /**
     * A null status takes the not-processed colour.
     */
    fun getStatusColor(context: Context, status: OrderStatus?): Int = ContextCompat.getColor(context, resources(status).second)

    /**
     * Reads the text through App.instance(), so the application must have started.
     */
    fun getStatusText(status: OrderStatus?): String? = App.instance().getString(resources(status).first)

    /** The status's text and colour. */
    private fun resources(status: OrderStatus?) = when (status ?: STATUS_NOT_PROCESSED) {
        // Pairs are (text, colour). Accepted shares cooking's colour, and in transit shares
        // ready's. The when is exhaustive, so a new status will not compile until it is added
        // here.
        STATUS_NOT_PROCESSED -> R.string.status_not_processed to R.color.status_not_processed
        STATUS_ACCEPTED -> R.string.status_accepted to R.color.status_cooking
        STATUS_COOKING -> R.string.status_cooking to R.color.status_cooking
        STATUS_IN_TRANSIT -> R.string.status_in_transit to R.color.status_ready
        STATUS_READY -> R.string.status_ready to R.color.status_ready
        STATUS_DONE -> R.string.status_done to R.color.status_done
        STATUS_CANCELED -> R.string.status_canceled to R.color.status_canceled
    }

    /** The order is still being made or brought, and the server says how many minutes are left. */
    fun isTimerActive(order: Order): Boolean =
        (order.minutesToDone ?: 0) > 0 && getStatus(order).let { it != STATUS_DONE && it != STATUS_CANCELED }
}
