package com.foodsoul.data.dto.cart

import java.io.Serializable

/**
 * Скидка акции, применённая к позиции корзины.
 * [showInOldPrice]: скидка уже учтена в цене (показывается старая цена).
 */
data class CartSpecialOffer(
    val name: String,
    val forCount: Int,
    val discountAmount: Double,
    val type: CartSpecialOfferType,
    val showInOldPrice: Boolean,
    val isNextItem: Boolean
) : Serializable
