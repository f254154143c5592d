package com.foodsoul.data.dto.about

/**
 * Время работы по дням недели с понедельника, строками ("10:00-22:00"; пустая - выходной)
 */
class AboutWorkTime(val days: List<String> = emptyList())
