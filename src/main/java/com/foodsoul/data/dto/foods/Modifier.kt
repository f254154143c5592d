package com.foodsoul.data.dto.foods

import com.foodsoul.data.dto.deepCopy

/**
 * Inherits Macros, so every modifier carries its own nutrition values.
 */
class Modifier(
    val id: Int = 0,
    val name: String = "",
    val vendorCode: String? = null,
    val cost: Double = 0.0
) : Macros() {

    var itemCount: Int = 0

    val count: Int
        get() = itemCount

    fun clone(): Modifier = deepCopy()

    /**
     * Compares id only. itemCount and cost play no part.
     */
    fun sameWithModifier(other: Modifier): Boolean = id == other.id

    /**
     * Цена модификатора; без [useOriginalPrice] к ней применяются процентные скидки, уже учтённые в цене параметра
     * (фиксированная скидка вычитается один раз, из цены параметра)
     */
    fun getCalculatedPrice(parameter: FoodParameter, useOriginalPrice: Boolean): Double =
        if (useOriginalPrice) cost else parameter.applyOldPriceOffers(cost, withFixed = false)
}
