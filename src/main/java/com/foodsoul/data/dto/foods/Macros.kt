/*
 * Nutrition values that dish parameters and modifiers inherit.
 */
package com.foodsoul.data.dto.foods

import java.io.Serializable

/**
 * Пищевая ценность: белки, жиры, углеводы, калории
 */
open class Macros(
    val proteins: Double? = null,
    val fats: Double? = null,
    val carbohydrates: Double? = null,
    val calories: Double? = null
) : Serializable {

    /**
     * True when any value is positive; null counts as zero.
     */
    fun ifMacros(): Boolean = listOf(proteins, fats, carbohydrates, calories).any { (it ?: 0.0) > 0.0 }
}
