package com.foodsoul.data.dto.vacancies

/**
 * Вакансия
 */
class Vacancy(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val duties: String? = null,
    val requirements: String? = null,
    val conditions: String? = null,
    val salary: String? = null,
    val count: Int? = null,
    val cause: String? = null
)
