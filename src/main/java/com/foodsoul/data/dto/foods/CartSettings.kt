package com.foodsoul.data.dto.foods

import java.io.Serializable

/**
 * Участие блюда в скидках, бесплатной доставке, минимальной сумме; умножение модификаторов на количество
 */
class CartSettings(
    val discount: Boolean = true,
    val freeDelivery: Boolean = true,
    val minimumSum: Boolean = true,
    val modifiersMultiplier: Boolean = true
) : Serializable
