/*
 * Maps a category food to its name, with nothing added.
 */
package app.offers

import com.foodsoul.data.dto.foods.CategoryFood

internal object CategoryFoodNameMapper : (CategoryFood) -> CharSequence {
    override fun invoke(it: CategoryFood): CharSequence {
        return it.name
    }
}
