package app.offers

import com.foodsoul.data.dto.foods.CategoryFood

internal object CategoryFoodNameMapperB : (CategoryFood) -> CharSequence {
    override fun invoke(it: CategoryFood): CharSequence {
        return it.name
    }
}
