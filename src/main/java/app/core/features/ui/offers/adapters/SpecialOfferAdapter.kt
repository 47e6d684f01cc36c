/*
 * Binds each SpecialOffer to an item_special_offer card by position. It keeps no view fields;
 * every bind looks up the image and text views again.
 */
package app.core.features.ui.offers.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.foods.SpecialOffer
import com.norneno.presentation.base.view.WebImageView

/** The special offers strip: a card per offer with its picture, name and description. */
class SpecialOfferAdapter(private val offers: List<SpecialOffer>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = offers.size

    /**
     * An anonymous holder is enough, because onBindViewHolder finds the child views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_special_offer, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val offer = offers[position]
        // loadImage gets offer.image as it is, which may be null.
        holder.itemView.findViewById<WebImageView>(R.id.special_offer_image).loadImage(offer.image)
        holder.itemView.findViewById<TextView>(R.id.special_offer_name).text = offer.name
        holder.itemView.findViewById<TextView>(R.id.special_offer_description).text = offer.description
    }
}
