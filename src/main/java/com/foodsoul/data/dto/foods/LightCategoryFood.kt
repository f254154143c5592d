package com.foodsoul.data.dto.foods

/**
 * Категория для горизонтального списка категорий
 */
data class LightCategoryFood(
    val id: Int,
    val name: String
)
