package com.foodsoul.data.dto.history

/**
 * Акция, применённая к позиции заказа; [type] - тип акции строкой
 */
class HistorySpecialOffer(
    val name: String? = null,
    val type: String? = null,
    val discount: HistoryDiscount? = null
)

/**
 * Every field is nullable, and count is kept as a string, not a number.
 */
class HistoryDiscount(
    val amount: Double? = null,
    val count: String? = null,
    val type: HistoryDiscountType? = null
)
