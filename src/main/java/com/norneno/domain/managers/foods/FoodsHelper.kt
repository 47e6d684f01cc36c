package com.norneno.domain.managers.foods

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food

/** Menu lists. */
object FoodsHelper {
    /** Every food of the categories once, in menu order. */
    fun getFoods(categories: List<CategoryFood>): List<Food> = categories.flatMap { it.foods }.distinctBy { it.id }
}
