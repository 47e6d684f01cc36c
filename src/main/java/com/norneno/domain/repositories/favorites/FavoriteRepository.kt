package com.norneno.domain.repositories.favorites

import android.content.Context
import com.norneno.data.dto.foods.Food

/** The foods marked as favourite, kept by id in SharedPreferences. */
class FavoriteRepository(context: Context) {
    private val prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)

    /**
     * Each write stores a new set; the set read from prefs is never changed in place.
     */
    private var ids: Set<String>
        get() = prefs.getStringSet(IDS, null).orEmpty()
        set(value) = prefs.edit().putStringSet(IDS, value).apply()

    /**
     * Ids are stored as decimal strings.
     */
    fun isFavorite(foodId: Int) = foodId.toString() in ids

    /** True: the food is a favourite now. */
    fun add(food: Food): Boolean {
        // Always true; adding an id that is already there leaves the set as it was.
        ids = ids + food.id.toString()
        return true
    }

    /** True: the food is no favourite now. */
    fun remove(foodId: Int): Boolean {
        ids = ids - foodId.toString()
        return true
    }

    private companion object {
        const val IDS = "ids"
    }
}
