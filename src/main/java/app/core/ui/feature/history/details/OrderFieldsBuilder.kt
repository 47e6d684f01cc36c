package app.core.ui.feature.history.details

import android.content.Context
import app.core.extensions.resFormattedString
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderTitleModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.titlelist.TitleModel

/** An order's texts: where it goes, and its fields in their groups for the details screen. */
object OrderFieldsBuilder {
    /** "Pickup: point, address" or "Delivery: the address fields"; null for a delivery with no address. */
    fun getPickupText(order: Order): String? {
        // A pickup address wins over any address fields.
        order.pickupAddress?.let { return resFormattedString(R.string.history_order_pickup, it.getShowingPickupAddress().orEmpty()) }
        // The non-null values of the ADDRESS fields, in the order of the fields, joined with ", ".
        val address = order.fields.orEmpty().filter { it.fields == PersonalFields.ADDRESS }.mapNotNull { it.value }.joinToString(", ")
        // With no address values this returns null, not an empty delivery text.
        return address.takeIf(String::isNotEmpty)?.let { resFormattedString(R.string.history_order_delivery, it) }
    }

    /** The order's fields by group title, then the basket and history groups (empty: the details screen fills them). */
    fun build(context: Context, order: Order): Map<String, List<TitleModel>> {
        // LinkedHashMap keeps insertion order, so the details screen lists groups as added here.
        val groups = LinkedHashMap<String, List<TitleModel>>()
        // Fields with no group or a blank value are dropped. Sorting by the enum puts groups in
        // PersonalFields declaration order, and groupBy keeps that order.
        order.fields.orEmpty().filter { it.fields != null && !it.value.isNullOrBlank() }.sortedBy { it.fields }
            .groupBy { it.fields!! }.forEach { (group, fields) ->
                groups[context.getString(group.getDescription())] = fields.mapNotNull { field ->
                    val name = TextDataModelName.values().firstOrNull { it.name == field.name } ?: return@mapNotNull null
                    // value is not null here, since blank and null values were filtered out above.
                    OrderTitleModel(name, context.getString(name.hintResId), field.value!!)
                }
            }
        // These two keys go in last. If an order field carried either group, its list is replaced
        // by this empty one.
        groups[context.getString(PersonalFields.BASKET.getDescription())] = emptyList()
        groups[context.getString(PersonalFields.HISTORY_OPERATION.getDescription())] = emptyList()
        return groups
    }
}
