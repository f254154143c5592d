package com.foodsoul.data.dto.specialOffers

import java.io.Serializable

/**
 * Блюда и категории, к которым применяется акция (action), и условия (condition)
 */
class SpecialOfferIds(
    val action: SpecialOfferIdsGroup? = null,
    val condition: SpecialOfferIdsGroup? = null
) : Serializable
