package com.foodsoul.data.dto.history

/**
 * Позиция заказа из истории; [id] - id параметра блюда, [cost] - цена одной штуки с добавками
 */
class CartOrderItem(
    val id: Int = 0,
    val vendorCode: String? = null,
    val count: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val cost: Double = 0.0,
    val modifiers: List<OrderModifier>? = null,
    val offers: List<HistorySpecialOffer>? = null
)

/**
 * modifierDescription leaves out the count when it is 1 or less. Position 2 with count 1 gives "2.
 * Sauce", and with count 3 it gives "2. Sauce x3".
 */
class OrderModifier(
    val id: Int = 0,
    val vendorCode: String? = null,
    val count: Int = 0,
    val name: String = ""
) {
    /** "1. Сыр x2" */
    fun modifierDescription(position: Int): CharSequence =
        if (count > 1) "$position. $name x$count" else "$position. $name"
}
