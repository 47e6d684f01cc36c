/*
 * Adapters for the menu screen and its search: MenuAdapter flattens categories into one row list,
 * with a category's foods right after it while it is open, and rebuilds that list whenever a
 * category row is tapped or the data changes. FoodViewHolder draws one food card and is shared by
 * MenuAdapter and FoodAdapter; each bind reads the food's favorite state from FavoriteRepository.
 * LabelsAdapter keeps at most one chosen label and reports each change of choice to its callback.
 */
package app.core.features.ui.menu.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.Basket
import com.norneno.domain.repositories.favorites.FavoriteRepository
import com.norneno.presentation.base.view.expandable.listeners.LoadingStateListener
import com.norneno.presentation.base.view.holder.diff.DiffPositionType
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.category.CategoryViewHolder
import shared.app.ui.feature.menu.adapter.LabelHolder

/**
 * attachToRoot is false because RecyclerView attaches item views itself; the parent only supplies
 * layout params.
 */
private fun ViewGroup.inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/** A food card of the menu. */
class FoodViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_food)) {
    // The cast needs item_food's root to be a FoodItemView, or constructing the holder throws; the
    // menu display mode is set once per holder, not per bind.
    private val view = (itemView as FoodItemView).also { it.applyType(FoodItemView.DisplayMode.MENU) }

    // The favorite flag is looked up at every bind, so notifying a changed row also picks up a new
    // favorite state.
    fun bind(food: Food, listener: FoodItemView.Listener, favoriteRepository: FavoriteRepository, basket: Basket) =
        view.bind(food, listener, favoriteRepository.isFavorite(food.id), basket)
}

/**
 * The menu: a row per category; tapping a category opens its foods below it (view type FOOD, one grid cell
 * each) and tapping it again closes them. hasMorePages tells whether a category is open, collapse closes
 * all; loadingListener hears onShow while any is open, onHide when none is.
 */
class MenuAdapter(
    private val listener: FoodItemView.Listener,
    private val favoriteRepository: FavoriteRepository,
    private val basket: Basket
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set this before the first setItems so the first onShow or onHide reaches it.
     */
    var loadingListener: LoadingStateListener? = null
    private var categories = emptyList<CategoryFood>()
    /**
     * Ids of the open categories; several can be open at once.
     */
    private val opened = mutableSetOf<Int>()
    /**
     * The flat list behind the adapter positions; it holds only CategoryFood and Food objects.
     */
    private val rows = mutableListOf<Any>()

    fun setItems(items: List<CategoryFood>) {
        categories = items
        // Drops ids of categories that are gone, so hasMorePages does not stay true for a category
        // with no row.
        opened.retainAll(items.map { it.id }.toSet())
        showRows()
    }

    fun collapse() {
        opened.clear()
        showRows()
    }

    fun hasMorePages() = opened.isNotEmpty()

    /**
     * Matches by id and notifies every row of that food, for example the same food in two open
     * categories; a food in a closed category has no row and is skipped.
     */
    fun updateFood(food: Food) = rows.forEachIndexed { i, row -> if (row is Food && row.id == food.id) notifyItemChanged(i) }

    /**
     * Example: categories 1 (2 foods) and 2 (3 foods) with opened = {2} give rows [cat 1, cat 2,
     * f1, f2, f3], 5 items.
     */
    private fun showRows() {
        rows.clear()
        categories.forEach {
            rows.add(it)
            if (it.id in opened) rows.addAll(it.foods)
        }
        notifyDataSetChanged()
        // Runs on every rebuild, so the listener may hear the same state twice.
        if (opened.isEmpty()) loadingListener?.onHide() else loadingListener?.onShow()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position] is Food) FOOD else CATEGORY

    /**
     * CategoryRow is an inner class so it can read and change rows and opened.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (viewType == FOOD) FoodViewHolder(parent) else CategoryRow(parent.inflate(R.layout.item_category))

    /**
     * The casts hold because getItemViewType and onCreateViewHolder pick the holder from the same
     * row class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is Food -> (holder as FoodViewHolder).bind(row, listener, favoriteRepository, basket)
            is CategoryFood -> (holder as CategoryRow).bind(row, DiffPositionType.SINGLE, row.id in opened)
        }
    }

    /** A category row: a tap opens or closes its foods. */
    private inner class CategoryRow(view: View) : CategoryViewHolder(view) {
        override fun bind(categoryFood: CategoryFood, diffPositionType: DiffPositionType, selected: Boolean) {
            // isSelected mirrors the open state at each bind; onRefresh later reads it.
            isSelected = selected
            nameView.text = categoryFood.name
            super.bind(categoryFood, diffPositionType, selected)
        }

        override fun onRefresh() {
            super.onRefresh()
            // getOrNull with the safe cast ignores a tap whose position is NO_POSITION (-1) or no
            // longer a category row.
            val category = rows.getOrNull(bindingAdapterPosition) as? CategoryFood ?: return
            // The open state follows isSelected as it stands after super.onRefresh().
            if (isSelected) opened.add(category.id) else opened.remove(category.id)
            showRows()
        }
    }

    companion object {
        private const val CATEGORY = 101
        /**
         * FOOD can be checked from outside the adapter; CATEGORY cannot.
         */
        const val FOOD = 102
    }
}

/** The search results: a food card per food of the list the menu view filters (that same list). */
class FoodAdapter(
    private val listener: FoodItemView.Listener,
    private val items: MutableList<Food>,
    private val favoriteRepository: FavoriteRepository,
    private val basket: Basket
) : RecyclerView.Adapter<FoodViewHolder>() {
    /**
     * The shared list is read directly, so whoever changes it must notify this adapter.
     */
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FoodViewHolder(parent)

    override fun onBindViewHolder(holder: FoodViewHolder, position: Int) =
        holder.bind(items[position], listener, favoriteRepository, basket)
}

/** The label chips of search: a tap chooses a label, a tap on the chosen one clears it. */
class LabelsAdapter(private val onLabelSelected: (Label?) -> Unit) : RecyclerView.Adapter<LabelHolder>() {
    private var selected: Label? = null

    var labels: List<Label>? = null
        set(value) {
            // A new label list also clears the choice and redraws, but does not call
            // onLabelSelected.
            field = value
            clearSelection()
        }

    fun clearSelection() {
        selected = null
        notifyDataSetChanged()
    }

    override fun getItemCount() = labels?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LabelHolder(parent)

    override fun onBindViewHolder(holder: LabelHolder, position: Int) {
        // labels is not null here, since getItemCount is 0 when it is null.
        val label = labels!![position]
        holder.bind(label, label == selected)
        holder.itemView.setOnClickListener {
            // A tap on the chosen label gives null; a tap on any other label chooses it. With A
            // chosen, tapping A clears it and tapping B selects B.
            selected = label.takeIf { it != selected }
            // Redraws all chips, because both the old and the new choice change.
            notifyDataSetChanged()
            onLabelSelected(selected)
        }
    }
}
