/*
 * Decodes a food from the screen's arguments, builds rows for its chosen parameter's modifier
 * categories and keeps the add button's total in step with them. The food row, each modifier row
 * and the fragment share this one Food, so onAdd and onRemove change counts that every row reads
 * once refreshRows asks all of them to update. A redraw request from the food row rebuilds every
 * group through showGroups; any other change from that row only recalculates the total. The add
 * button puts the food into the basket and leaves the screen.
 */
package com.norneno.presentation.feature.modifiers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.common.ui.core.fragments.base.SlidingFragment
import app.core.extensions.ResourceUtils
import app.core.extensions.dpToPx
import app.core.extensions.setVisible
import com.NorneNo.KazanKamin.R
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.gson.Gson
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.domain.Basket
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.modifier.ModifierLimits
import com.norneno.presentation.feature.menu.view.BasketButtonView
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.modifiers.view.BaseModifierItemView
import javax.inject.Inject

/**
 * A food's modifiers: the food with its parameter and count, one group of rows per modifier category of
 * the chosen parameter, and the button that puts the food with the chosen modifiers into the basket for
 * the total it shows. The screen works on its own copy of the food.
 */
class ModifiersFragment : SlidingFragment(), BaseModifierItemView.Listener {
    companion object {
        /**
         * The key holds the food id and the parameter position, so the same food opened with
         * another parameter is a different screen.
         */
        fun screen(food: Food) = FragmentScreen("modifiers:${food.id}:${food.chosenParameterPosition}") {
            ModifiersFragment().apply {
                arguments = Bundle().apply {
                    // The food travels as JSON, so this screen edits a new decoded object rather
                    // than the food of the menu list.
                    putString("food", Gson().toJson(food))
                    // The position is passed apart from the JSON and set again on the decoded
                    // food.
                    putInt("parameter", food.chosenParameterPosition)
                }
            }
        }
    }

    @Inject
    lateinit var basket: Basket

    private lateinit var food: Food
    private lateinit var groups: LinearLayout
    private lateinit var addButton: BasketButtonView
    private val rows = mutableListOf<BaseModifierItemView>()

    /**
     * Read anew on each use from the currently chosen parameter, so it follows a parameter change
     * made in the food row.
     */
    private val categories get() = food.chosenParameter.modifiers.orEmpty()

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_modifiers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        // A new Food is decoded on every onViewCreated, so choices made here do not survive the
        // view being recreated.
        food = Gson().fromJson(arguments.getString("food"), Food::class.java)
        food.chosenParameterPosition = arguments.getInt("parameter")
        setupToolbar(view.findViewById(R.id.modifiers_toolbar))
        groups = view.findViewById(R.id.modifiers_groups)
        addButton = view.findViewById(R.id.modifiers_add)
        addButton.setOnClickListener {
            val parameter = food.chosenParameter
            // Every modifier of the chosen parameter is passed with its current count, zero counts
            // included, and food.modifierCount is passed as the quantity.
            basket.add(food, parameter, parameter.modifiers.orEmpty().flatMap { it.modifiers }, food.modifierCount)
            ResourceUtils.router.exit()
        }
        view.findViewById<FoodItemView>(R.id.modifiers_food).apply {
            applyType(FoodItemView.DisplayMode.MODIFIERS)
            changeListener = ::updateTotal
            // Rebuilds all groups from whichever parameter is then chosen.
            needRedrawParametersListener = ::showGroups
            bind(food)
        }
        showGroups()
    }

    /** Rows of the chosen parameter's categories; a category with a minimum starts with its first modifier. */
    private fun showGroups() {
        groups.removeAllViews()
        rows.clear()
        val padding = requireContext().dpToPx(12)
        categories.forEach { category ->
            val missing = category.minCount - ModifierLimits.getSelectedCount(category)
            // The shortfall goes onto the category's first modifier: with minCount 1 and nothing
            // chosen, that modifier's count goes from 0 to 1. The count is kept on the food, so a
            // later rebuild adds nothing once the minimum is met.
            if (missing > 0) category.modifiers.firstOrNull()?.let { it.count += missing }
            groups.addView(TextView(requireContext(), null, 0, R.style.ValueTextStyleBold).apply {
                text = category.name
                setPadding(padding, padding, padding, padding / 2)
            })
            // The when has no else and covers COUNTER, ONE and CHECK, so a new type needs a layout
            // here.
            val layout = when (category.type) {
                CategoryModifiers.Type.COUNTER -> R.layout.item_modifier_counter
                CategoryModifiers.Type.ONE -> R.layout.item_modifier_one
                CategoryModifiers.Type.CHECK -> R.layout.item_modifier_check
            }
            category.modifiers.forEachIndexed { index, modifier ->
                val row = layoutInflater.inflate(layout, groups, false) as BaseModifierItemView
                // Any row's change redraws all rows, so a pick-one group also clears the rows that
                // lost their choice.
                row.notifyListener = ::refreshRows
                row.bind(food, category, modifier, this)
                // A divider under each row except the last of its group.
                row.divider.setVisible(index < category.modifiers.lastIndex)
                groups.addView(row)
                rows.add(row)
            }
        }
        // Recalculated after the rebuild, since filling minimums above can change the price.
        updateTotal()
    }

    private fun refreshRows() {
        rows.forEach { it.updateState() }
        updateTotal()
    }

    private fun updateTotal() =
        addButton.setLabelAndCost(getString(R.string.counter_basket), food.chosenParameter.getCalculatedPrice(true) * food.modifierCount)

    /** One more of the modifier while its category is under its maximum; in a pick-one category it replaces the chosen one. */
    override fun onAdd(modifier: Modifier, notifyListener: (() -> Unit)?) {
        // Matched by identity, so the modifier must be one of the objects in this food's
        // categories; first throws if no category holds it.
        val category = categories.first { category -> category.modifiers.any { it === modifier } }
        // In a pick-one category every count is reset first, so the check below counts nothing
        // selected and the tapped modifier becomes the only choice, provided the maximum is above
        // zero.
        if (category.type == CategoryModifiers.Type.ONE) category.modifiers.forEach { it.count = 0 }
        // At the maximum nothing is added: with a maximum of 3 and 3 already chosen, the tap is
        // ignored.
        if (ModifierLimits.getSelectedCount(category) < ModifierLimits.getMaxCount(category)) modifier.count++
        notifyListener?.invoke()
    }

    /** One less of the modifier, while its category keeps its minimum. */
    override fun onRemove(categoryModifiers: CategoryModifiers, modifier: Modifier, notifyListener: (() -> Unit)?) {
        // Stops at the category's minimum: with minCount 1 and one modifier chosen in the whole
        // category, its count stays at 1.
        if (modifier.count > 0 && ModifierLimits.getSelectedCount(categoryModifiers) > categoryModifiers.minCount) modifier.count--
        notifyListener?.invoke()
    }
}
