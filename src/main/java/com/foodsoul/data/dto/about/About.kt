package com.foodsoul.data.dto.about

/**
 * О заведении: описание и время работы
 */
class About(
    val name: String? = null,
    val description: String? = null,
    val workTime: AboutWorkTime? = null
)
