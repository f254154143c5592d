/*
 * Discount of an offer, as a fixed amount or a percentage.
 */
package com.foodsoul.data.dto.cart

enum class CartSpecialOfferType {
    DISCOUNT_FIXED,
    DISCOUNT_PERCENT
}
