package com.norneno.domain.modifier

import com.norneno.data.dto.foods.CategoryModifiers

/** How many modifiers of a category may be chosen, and how many are. */
object ModifierLimits {
    /**
     * Order matters: ONE caps at 1 even with maxCount set, a positive maxCount beats CHECK's full
     * count, and otherwise there is no limit.
     */
    fun getMaxCount(category: CategoryModifiers): Int = when {
        category.type == CategoryModifiers.Type.ONE -> 1
        category.maxCount > 0 -> category.maxCount
        category.type == CategoryModifiers.Type.CHECK -> category.modifiers.size
        else -> Int.MAX_VALUE
    }

    fun getSelectedCount(category: CategoryModifiers): Int = category.modifiers.sumOf { it.count }
}
