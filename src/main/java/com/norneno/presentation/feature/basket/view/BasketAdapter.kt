/*
 * Adapts the shared Basket to a RecyclerView: one row per basket item, followed by a single footer
 * row. The footer view is made once, when the adapter is attached, and serves as the only view of
 * its holder, so it keeps its state across rebinds. While the adapter is attached, a basket
 * listener refreshes the footer and redraws every row. Item rows change counts only through
 * basket.setCount, so the basket remains the one source of what is shown.
 */
package com.norneno.presentation.feature.basket.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.extensions.setVisible
import com.NorneNo.KazanKamin.R
import com.norneno.domain.Basket
import com.norneno.domain.BasketItem
import com.norneno.domain.managers.OfferFormatter
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.ProgressView2
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView

/**
 * The basket's lines (list_item_basket: image, name and weight, modifiers, a counter that changes the
 * line's count, cost) with BasketFooterView under them; follows the basket while attached.
 */
class BasketAdapter(private val basket: Basket, private val promoCodeListener: PromoCodeListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Checks the code and applies it to the basket; progressView shows progress meanwhile. */
    interface PromoCodeListener {
        fun applyPromoCode(code: String, progressView: ProgressView2)
    }

    /**
     * Null while detached; onCreateViewHolder needs it set, because the footer holder wraps this
     * one view.
     */
    private var footer: BasketFooterView? = null
    /**
     * Calls notifyDataSetChanged because the listener gets only the Basket, with no hint of which
     * line changed.
     */
    private val basketListener: (Basket) -> Unit = {
        footer?.refresh()
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Made here rather than while the list lays out, since bind tells the basket its pickup mode.
        footer = (LayoutInflater.from(recyclerView.context)
            .inflate(R.layout.footer_basket, recyclerView, false) as BasketFooterView).also {
            it.bind(basket, promoCodeListener, OfferFormatter())
            // Shows the basket's current state before any change arrives.
            it.refresh()
        }
        // Paired with the removal in onDetachedFromRecyclerView, which BasketFragment triggers by
        // clearing the adapter.
        basket.addListener(basketListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        basket.removeListener(basketListener)
        footer = null
    }

    /**
     * One more than the items, for the footer, so an empty basket still has one row; 3 items give
     * 4 rows.
     */
    override fun getItemCount() = basket.items.size + 1

    /**
     * 0 is an item row and 1 the footer: with 3 items, positions 0 to 2 give 0 and position 3
     * gives 1.
     */
    override fun getItemViewType(position: Int) = if (position < basket.items.size) 0 else 1

    /**
     * Every footer holder wraps the one footer view made on attach, while item holders are
     * inflated fresh.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) object : RecyclerView.ViewHolder(footer!!) {}
        else ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket, parent, false))

    /**
     * Footer holders need no binding here, since the basket listener refreshes the footer
     * directly.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ItemHolder)?.bind(basket.items[position])
    }

    private inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), CounterView.CounterListener {
        private val image = view.findViewById<WebImageView>(R.id.basket_item_image)
        private val name = view.findViewById<TextView>(R.id.basket_item_name)
        private val weight = view.findViewById<TextView>(R.id.basket_item_weight)
        private val modifiers = view.findViewById<TextView>(R.id.basket_item_modifier_title)
        private val counter = view.findViewById<CounterView>(R.id.basket_item_count)
        private val cost = view.findViewById<CostTextView>(R.id.basket_item_cost)
        /**
         * Set in bind; the counter's clicks act on the item from the last bind.
         */
        private lateinit var item: BasketItem

        fun bind(item: BasketItem) {
            this.item = item
            image.loadImage(item.food.image?.originalImage)
            name.text = item.food.name
            // Falls back to the parameter's name when it has no full description.
            weight.text = item.parameter.fullDescription ?: item.parameter.name
            // Uses the default comma separator, so two modifiers give, for example, "Cheese × 2,
            // Sauce × 1".
            modifiers.text = item.modifiers.joinToString { "${it.name} × ${it.count}" }
            modifiers.setVisible(item.modifiers.isNotEmpty())
            counter.count = item.count
            counter.listener = this
            cost.setCost(item.price, item.count)
        }

        /**
         * Counts change through the basket, never through the view; the basket's listener then
         * rebinds the rows.
         */
        override fun onPlusClick() = basket.setCount(item, item.count + 1)

        /**
         * The counter shows item.count from the last bind, so a new count appears only after the
         * listener redraws.
         */
        override fun onMinusClick() = basket.setCount(item, item.count - 1)
    }
}
