/*
 * Fills one order line of a history cart view from a CartOrderItem. bind sets the image and splits
 * the name, hides the counter and notes, then renders the price, modifiers and discount offers
 * into their own views. Each view is looked up lazily through bindView on the given item view.
 * Every bind step writes only from the item passed in, so the holder keeps no item state between
 * binds.
 */
package com.norneno.presentation.feature.history.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.data.dto.history.HistoryOfferType
import com.norneno.domain.managers.OfferFormatter
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView
import app.core.extensions.resString
import app.core.extensions.bindView
import app.core.extensions.gone
import app.core.extensions.invisible
import app.core.extensions.visible

class CartItemHolder(itemView: View) {

    private val imageView: WebImageView by itemView.bindView(R.id.basket_item_image)
    private val nameTextView: TextView by itemView.bindView(R.id.basket_item_name)
    private val weightTextView: TextView by itemView.bindView(R.id.basket_item_weight)
    private val modifierTitle: TextView by itemView.bindView(R.id.basket_item_modifier_title)
    private val modifierName: TextView by itemView.bindView(R.id.history_details_modifier_name)
    private val sales: TextView by itemView.bindView(R.id.history_details_sales)
    private val count: CounterView by itemView.bindView(R.id.basket_item_count)
    private val cost: CostTextView by itemView.bindView(R.id.basket_item_cost)
    private val costContainer: View by itemView.bindView(R.id.basket_item_cost_container)
    private val free: TextView by itemView.bindView(R.id.basket_item_free)
    private val notes: ViewGroup by itemView.bindView(R.id.basket_item_notes)

    /**
     * Joins modifier descriptions one per line, numbered from 1 through index + 1. With no
     * modifiers, both the title and the text are hidden, so text from an earlier bind does not
     * stay visible.
     */
    private fun bindModifiers(orderItem: CartOrderItem) {
        val modifiers = orderItem.modifiers
        if (modifiers.isNullOrEmpty()) {
            modifierTitle.gone()
            modifierName.gone()
        } else {
            modifierTitle.visible(); modifierName.visible()
            val data = StringBuilder()

            modifiers.forEachIndexed { index, modifier ->
                data.append(modifier.modifierDescription(index + 1))
                if (index < modifiers.lastIndex) {
                    data.append("\n")
                }
            }
            modifierName.text = data
        }
    }

    /**
     * Only offers of type DISCOUNT are listed. OfferFormatter receives the item count, so the text
     * can depend on quantity, and offers it formats to null are left out of the text.
     */
    private fun bindOffers(orderItem: CartOrderItem) {
        val offers = orderItem.offers?.filter { it.type == HistoryOfferType.DISCOUNT }
        if (offers.isNullOrEmpty()) {
            sales.gone()
        } else {
            sales.visible()
            val data = StringBuilder()
            offers.forEachIndexed { index, offer ->
                val result = OfferFormatter.getOfferText(offer, orderItem.count)
                if (result != null) {
                    data.append(result)
                    if (index < offers.lastIndex) {
                        data.append("\n")
                    }
                }
            }
            sales.text = data
        }

    }

    /**
     * A FREE_ITEM offer replaces the price with a present label, which becomes the pieces string
     * with the count when the count is above 1. Otherwise the unit cost is the item cost plus each
     * modifier's cost times its count. For example, cost 100 with one modifier of cost 20 and
     * count 2 gives 140, which is passed to setCost together with the item count.
     */
    private fun bindPrice(orderItem: CartOrderItem) {
        if (orderItem.offers?.any { it.type == HistoryOfferType.FREE_ITEM } == true) {
            var presentText = R.string.present.resString()
            if (orderItem.count > 1) {
                presentText = String.format(R.string.general_present_pieces.resString(), orderItem.count.toString())
            }
            free.text = presentText
            free.visible()
            costContainer.gone()
        } else {
            free.gone()
            costContainer.visible()
            var unitCost = orderItem.cost
            orderItem.modifiers?.let { modifiers ->
                modifiers.forEach { modifier ->
                    unitCost += (modifier.cost * modifier.count)
                }
            }
            cost.setCost(unitCost, orderItem.count)
        }
    }

    /**
     * Splits at the last dash, so "Soup - 300 g" shows "Soup" as the name and "300 g" as the
     * weight. A name with no dash is shown whole and the weight view is not written. A null name
     * leaves both views as they were.
     */
    private fun bindName(name: String?) {
        name?.let {
            val dashIndex = it.lastIndexOf('-')
            if (dashIndex == -1 || dashIndex >= it.length) {
                nameTextView.text = it
            } else {
                nameTextView.text = it.substring(0, dashIndex).trim()
                weightTextView.text = it.substring(dashIndex + 1).trim()
            }
        }
    }

    fun bind(orderItem: CartOrderItem) {
        imageView.loadImage(orderItem.imageUrl, false)
        bindName(orderItem.name)
        // The counter is removed from layout, while the notes are made invisible and so keep their
        // space.
        count.gone()
        notes.invisible()
        bindPrice(orderItem)
        bindModifiers(orderItem)
        bindOffers(orderItem)
    }


}
