/*
 * Orders CategoryFood items by ascending index, so sorting puts index 1 before index 3; equal
 * indexes compare as 0.
 */
package comparators

import com.foodsoul.data.dto.foods.CategoryFood

import java.util.Comparator

class CategoryComparator : Comparator<CategoryFood> {
    override fun compare(leftCategoryFood: CategoryFood, rightCategoryFood: CategoryFood): Int {
        val left = leftCategoryFood.index
        val right = rightCategoryFood.index
        return if (left < right) -1 else if (left == right) 0 else 1
    }
}
