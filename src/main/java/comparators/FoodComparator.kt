/*
 * Orders Food items by ascending index, returning -1, 0 or 1; equal indexes compare as 0.
 */
package comparators

import com.foodsoul.data.dto.foods.Food

import java.util.Comparator

class FoodComparator : Comparator<Food> {
    override fun compare(leftFood: Food, rightFood: Food): Int {
        val left = leftFood.index
        val right = rightFood.index
        return if (left < right) -1 else if (left == right) 0 else 1
    }
}
