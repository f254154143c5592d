package app.cart

import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food

/**
 * Utility that flattens a nested category hierarchy into a deduplicated list of foods.
 *
 * Categories can have sub-categories, and foods can exist in both directly and across
 * multiple categories. This function collects all unique foods keeping original
 * sort order.
 */
object FoodFlattener {

    /**
     * Extracts all unique foods from the category hierarchy.
     */
    fun flattenFoods(items: List<CategoryFood>?): MutableList<Food> {
        // A null list yields an empty, mutable list.
        if (items == null) return ArrayList()

        val foods: MutableList<MutableList<Food>> = ArrayList()
        for (category in items) {
            val list: MutableList<Food> = ArrayList()

            for (food in category.foods ?: emptyList<Food>()) {
                list.add(food)
            }

            // Only one level of sub-categories is collected. Deeper levels are ignored.
            for (subCategory in category.subCategories ?: emptyList<CategoryFood>()) {
                for (food in subCategory.foods ?: emptyList<Food>()) {
                    list.add(food)
                }
            }

            foods.add(list)
        }

        var allFoods: MutableList<Food> = ArrayList()
        for (part in foods) {
            allFoods.addAll(part)
        }
        // Remove duplicate foods because different categories and sub-categories can have the same item
        allFoods = allFoods.toSet().toMutableList()

        return allFoods
    }
}
