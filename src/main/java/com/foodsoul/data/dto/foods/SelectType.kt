package com.foodsoul.data.dto.foods

/**
 * Способ выбора модификаторов в группе
 */
enum class SelectType {
    ALL_ONE,
    ONE_ONE,
    ALL_UNLIMITED,
    ONE_UNLIMITED
}
