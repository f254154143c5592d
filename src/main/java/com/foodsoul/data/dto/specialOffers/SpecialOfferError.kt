/*
 * Reasons an offer is not applied: promo limits, customer eligibility, schedule, sum, cart
 * contents and delivery method.
 */
package com.foodsoul.data.dto.specialOffers

/**
 * Причина, по которой акция не применяется
 */
enum class SpecialOfferError {
    PROMO_COUNT,
    FIRST_PURCHASE,
    PROMO_REUSE,
    BIRTHDAY,
    AUTHORIZED,
    WORK_WITH_BONUSES,
    DATE_WORK,
    DAY_WORK,
    TIME_WORK,
    SUM,
    ITEMS_IN_BASKET,
    CATEGORIES_IN_BASKET,
    PICKUP,
    DELIVERY,
    NO_ITEMS_FOR_FREE_ITEM,
    NONE
}
