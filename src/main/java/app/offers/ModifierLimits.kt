package app.offers

import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.SelectType

object ModifierLimits {

    /** Наибольшее число модификаторов, которое можно выбрать в группе */
    fun limitOf(group: CategoryModifiers): Int {
        val byType = when (group.selectType) {
            SelectType.ONE_ONE -> 1
            SelectType.ALL_ONE -> group.modifiers?.size ?: 0
            SelectType.ALL_UNLIMITED, SelectType.ONE_UNLIMITED -> Int.MAX_VALUE
        }
        return if (group.maximumCount > 0) minOf(byType, group.maximumCount) else byType
    }
}
