package com.foodsoul.data.dto.foods

import java.io.Serializable

/**
 * Метка блюда (например, «Острое»)
 */
class Label(
    val id: Int = 0,
    val name: String? = null,
    val color: String? = null
) : Serializable
