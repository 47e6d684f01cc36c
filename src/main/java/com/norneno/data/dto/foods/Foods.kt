package com.norneno.data.dto.foods

/** A menu category with its foods. */
data class CategoryFood(
    val id: Int = 0,
    val name: String = "",
    val image: String? = null,
    /** A category the shop put together (e.g. novelties) rather than a kitchen one. */
    val isCustom: Boolean = false,
    val foods: List<Food> = emptyList()
)

/** A food with its parameters (sizes); the chosen parameter and counts are the screen's state. */
data class Food(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val image: FoodImage? = null,
    val parameters: List<FoodParameter>? = null,
    val labels: List<Label> = emptyList()
) {
    /** Choosing another parameter drops parameterCount, the basket count cached for the chosen one. */
    @Transient var chosenParameterPosition: Int = 0
        set(value) {
            // Any assignment drops parameterCount, even assigning the same position again.
            field = value
            parameterCount = 0
        }
    /**
     * These fields are marked transient, so serializers that skip transient fields leave them out.
     * They are screen state only.
     */
    @Transient var modifierCount: Int = 0
    @Transient var parameterCount: Int = 0
    @Transient var fuzzyScore: Int = 0

    /**
     * A position out of range falls back to the first parameter. With no parameters, first()
     * throws NoSuchElementException.
     */
    var chosenParameter: FoodParameter
        get() = parameters.orEmpty().let { it.getOrNull(chosenParameterPosition) ?: it.first() }
        set(value) {
            // A parameter not in the list gives -1, so the getter then falls back to the first
            // one. Setting also resets parameterCount.
            chosenParameterPosition = parameters.orEmpty().indexOf(value)
        }

    val chosenParameterId: Int get() = chosenParameter.id

    val isAnyParameterHaveModifier: Boolean
        get() = parameters.orEmpty().any { !it.modifiers.isNullOrEmpty() }
}

/** A food's pictures. */
data class FoodImage(val originalImage: String? = null, val landscape: String? = null, val portrait: String? = null)

/** One size of a food, with its price and the modifier categories it offers. */
data class FoodParameter(
    val id: Int = 0,
    val name: String? = null,
    val fullDescription: String? = null,
    val price: Double = 0.0,
    val oldPrice: Double? = null,
    val modifiers: List<CategoryModifiers>? = null
) {
    /**
     * Chosen modifiers are those with count above 0, across all groups of this parameter.
     */
    private val chosen get() = modifiers.orEmpty().flatMap { it.modifiers }.filter { it.count > 0 }

    /**
     * Modifiers are priced for this parameter. For example, price 300 plus a 50 modifier with
     * count 2 gives 400. With withModifiers false, only the base price is returned.
     */
    fun getCalculatedPrice(withModifiers: Boolean): Double =
        price + if (withModifiers) chosen.sumOf { it.getCalculatedPrice(this) * it.count } else 0.0

    /**
     * Each missing old price falls back to its current price. For example, old price 350 plus a
     * modifier priced 50 (no old price) with count 2 gives 450.
     */
    fun getCalculatedOldPrice(withModifiers: Boolean): Double =
        (oldPrice ?: price) + if (withModifiers) chosen.sumOf { it.calculatedOldPrice * it.count } else 0.0
}

/** A food label (spicy, vegan, ...) that search can filter by. */
data class Label(val id: Int = 0, val name: String = "", val color: String? = null)

/** A group of modifiers and how many of them may be chosen. */
data class CategoryModifiers(
    val id: Int = 0,
    val name: String = "",
    val type: Type = Type.COUNTER,
    /** Most modifiers of the group together; 0 = no limit. */
    val maxCount: Int = 0,
    val minCount: Int = 0,
    val modifiers: List<Modifier> = emptyList()
) {
    /** COUNTER: several of each up to maxCount; ONE: pick one; CHECK: each on or off. */
    enum class Type { COUNTER, ONE, CHECK }
}

/** An extra for a food; count is how many are chosen. */
data class Modifier(
    val id: Int = 0,
    val name: String? = null,
    val price: Double = 0.0,
    val oldPrice: Double? = null,
    /** Price per parameter id where it differs from price. */
    val parameterPrices: Map<String, Double>? = null,
    var count: Int = 0
) {
    val calculatedOldPrice: Double get() = oldPrice ?: price

    /**
     * The lookup key is the parameter id as text: id 7 looks up "7". With no entry, or no map, the
     * modifier's own price is used.
     */
    fun getCalculatedPrice(parameter: FoodParameter): Double = parameterPrices?.get(parameter.id.toString()) ?: price
}

/** A special offer shown above the menu; a gift offer adds giftFoodId to orders from minSum on. */
data class SpecialOffer(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val image: String? = null,
    val minSum: Double? = null,
    val giftFoodId: Int? = null
)
