/*
 * Adds up nutrition and price for a dish with its chosen parameter and the selected modifiers. A
 * modifier counts as many times as it is selected, so a count of 0 adds nothing. Both functions
 * read the groups as currently chosen.
 */
package app.macros

import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Macros

/**
 * Пищевая ценность и цена блюда с выбранными модификаторами
 */
object MacrosCalculator {

    /** Пищевая ценность выбранного параметра вместе с выбранными модификаторами */
    fun calculate(food: Food, modifiers: List<CategoryModifiers>?): Macros {
        // The chosen parameter has weight 1, and each modifier with a count above 0 is weighted by
        // that count.
        val parts = listOf<Pair<Macros, Int>>(food.chosenParameter to 1) +
                modifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }.map { it to it.count }
        // A nutrient missing in every part stays null instead of becoming 0. For example, proteins
        // 10.0 on the parameter and 2.0 on a modifier chosen twice give 14.0. A part without the
        // value is skipped.
        fun sum(value: (Macros) -> Double?): Double? =
            parts.mapNotNull { (macros, count) -> value(macros)?.times(count) }.takeIf { it.isNotEmpty() }?.sum()
        return Macros(sum { it.proteins }, sum { it.fats }, sum { it.carbohydrates }, sum { it.calories })
    }

    /** Цена параметра и выбранных модификаторов за [Food.modifierCount] блюд */
    fun calculatePrice(food: Food, modifiers: List<CategoryModifiers>): Double {
        val parameter = food.chosenParameter
        val count = food.modifierCount
        val modifiersPrice = modifiers.flatMap { it.modifiers.orEmpty() }
            .sumOf { it.getCalculatedPrice(parameter, false) * it.count }
        // With no cart settings, modifiers are multiplied by the dish count. Example: parameter
        // 300 after offers, count 2, modifiers 50 give 300*2 + 50*2 = 700, or 650 when the
        // multiplier is false.
        val multiplier = food.cartSettings?.modifiersMultiplier ?: true
        return parameter.applyOldPriceOffers(parameter.cost) * count + if (multiplier) modifiersPrice * count else modifiersPrice
    }
}
