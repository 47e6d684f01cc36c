package com.norneno.domain

import com.norneno.data.dto.PromoCode
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier

/** A basket line: a food in one parameter with the modifiers chosen for it, and how many. */
class BasketItem(val food: Food, val parameter: FoodParameter, val modifiers: List<Modifier>, count: Int) {
    /**
     * Only code in this module changes the count, through add and setCount, which tell the
     * listeners.
     */
    var count = count
        internal set

    /** One piece with its modifiers. */
    val price: Double get() = parameter.price + modifiers.sumOf { it.getCalculatedPrice(parameter) * it.count }
}

/** The chosen foods, pickup, bonuses to pay and applied promo codes; tells its listeners of each change. */
class Basket {
    private val lines = mutableListOf<BasketItem>()
    private val listeners = mutableListOf<(Basket) -> Unit>()
    private val promoCodes = mutableListOf<PromoCode>()
    private var pickup = false
    private var bonus = 0.0

    val items: List<BasketItem> get() = lines

    /**
     * All pieces across all lines. For example, lines of 2 and 3 give 5.
     */
    val count: Int get() = lines.sumOf { it.count }

    fun isEmpty(): Boolean = lines.isEmpty()

    /** Adds pieces; the same food, parameter and modifiers (those with a count) share one line. */
    fun add(food: Food, parameter: FoodParameter = food.chosenParameter, modifiers: List<Modifier> = emptyList(), count: Int = 1) {
        // Modifiers with no count are dropped, so an untouched choice matches a plain line.
        val chosen = modifiers.filter { it.count > 0 }.map { it.copy() }
        // Lines merge only when the modifier lists are equal element by element, in the same
        // order.
        val line = lines.firstOrNull { it.food.id == food.id && it.parameter.id == parameter.id && it.modifiers == chosen }
        if (line != null) line.count += count else lines.add(BasketItem(food, parameter, chosen, count))
        notifyListeners()
    }

    /** Takes one piece of the food in this parameter away, from its latest line. */
    fun remove(food: Food, parameter: FoodParameter = food.chosenParameter) {
        // The latest matching line loses one piece, and at 1 the line goes. With no match nothing
        // changes and nobody is told.
        lines.lastOrNull { it.food.id == food.id && it.parameter.id == parameter.id }?.let { setCount(it, it.count - 1) }
    }

    /** Sets a line's count; 0 takes the line away. */
    fun setCount(item: BasketItem, count: Int) {
        // Zero or less takes the line away. Listeners are told either way.
        if (count > 0) item.count = count else lines.remove(item)
        notifyListeners()
    }

    /**
     * Counts every line with this parameter id, whatever its food or modifiers.
     */
    fun countForParameter(parameterId: Int): Int = lines.filter { it.parameter.id == parameterId }.sumOf { it.count }

    fun isPickup(): Boolean = pickup

    /**
     * With notify false the change is silent, and listeners see it with the next change that
     * notifies.
     */
    fun setPickup(pickup: Boolean, notify: Boolean) {
        this.pickup = pickup
        if (notify) notifyListeners()
    }

    fun getBonusesToPay(): Double = bonus

    fun setBonus(amount: Double, notify: Boolean) {
        bonus = amount
        if (notify) notifyListeners()
    }

    fun appliedPromoCodes(): List<PromoCode> = promoCodes

    /** Applies a code the server accepted (once). */
    fun applyPromoCode(promoCode: PromoCode) {
        // Applying a code again replaces its entry, so it counts once.
        promoCodes.removeAll { it.code == promoCode.code }
        promoCodes.add(promoCode)
        notifyListeners()
    }

    /** Empties the basket after an order: foods, bonuses and promo codes. */
    fun clear() {
        // Pickup stays as chosen.
        lines.clear()
        promoCodes.clear()
        bonus = 0.0
        notifyListeners()
    }

    fun addListener(listener: (Basket) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (Basket) -> Unit) {
        listeners.remove(listener)
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners while it is being told.
     */
    private fun notifyListeners() = listeners.toList().forEach { it(this) }
}
