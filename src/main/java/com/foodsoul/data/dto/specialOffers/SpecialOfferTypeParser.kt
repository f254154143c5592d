package com.foodsoul.data.dto.specialOffers

/**
 * Разбор типа акции, пришедшего строкой (история заказов)
 */
object SpecialOfferTypeParser {

    /**
     * Null gives false, and the match is case-sensitive. FREE_DELIVERY counts as neither a
     * discount nor a free item.
     */
    fun isDiscount(type: String?): Boolean =
        type?.startsWith("PERCENT_DISCOUNT") == true || type?.startsWith("FIXED_DISCOUNT") == true

    fun isFreeItem(type: String?): Boolean = type?.startsWith("FREE_ITEM") == true
}
