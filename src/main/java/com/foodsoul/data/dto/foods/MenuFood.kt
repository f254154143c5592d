package com.foodsoul.data.dto.foods

/**
 * Собранное меню: корневые категории
 */
class MenuFood(val categories: List<CategoryFood>)
