package com.foodsoul.data.dto.foods

import java.io.Serializable

/**
 * Начисляются ли бонусы за блюдо и можно ли оплатить его бонусами
 */
class ItemBonuses(
    val accrual: Boolean? = null,
    val withdraw: Boolean? = null
) : Serializable
