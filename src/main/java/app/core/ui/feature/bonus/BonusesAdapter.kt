package app.core.ui.feature.bonus

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.presentation.feature.bonus.view.BonusItemView

/**
 * The bonus operations list (item_bonus rows). Binding the last row of a full page reports it to
 * lastBonusListener, whose id is the cursor of the next page; a shorter page is the last one.
 */
class BonusesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val rows = mutableListOf<BonusReport>()
    val items: List<BonusReport> get() = rows
    var lastBonusListener: ((BonusReport?) -> Unit)? = null
    /** A next page is asked for and not here yet. */
    var isLoadingMore = false
    private var hasMore = false

    fun currentCount() = rows.size

    fun replaceItems(items: List<BonusReport>?) {
        rows.clear()
        // The removal is announced before appending, so the insert below starts at position 0.
        notifyDataSetChanged()
        appendItems(items)
    }

    fun appendItems(items: List<BonusReport>?) {
        // Any arrival of a page, even an empty or null one, ends the pending request.
        isLoadingMore = false
        // A null list counts as an empty page. A last page of exactly 10 asks once more, and the
        // empty answer then stops paging.
        hasMore = (items?.size ?: 0) >= PAGE_SIZE
        val start = rows.size
        rows.addAll(items.orEmpty())
        notifyItemRangeInserted(start, rows.size - start)
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_bonus, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as BonusItemView).bindBonus(rows[position])
        // Only the last row asks for more, and only once per page, because isLoadingMore stays
        // true until appendItems.
        if (position == rows.lastIndex && hasMore && !isLoadingMore) {
            isLoadingMore = true
            // The last report goes out; its id is the cursor for the next page.
            lastBonusListener?.invoke(rows[position])
        }
    }

    private companion object {
        /** The server's page size. */
        const val PAGE_SIZE = 10
    }
}
