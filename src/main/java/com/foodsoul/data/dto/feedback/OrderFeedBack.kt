package com.foodsoul.data.dto.feedback

/**
 * Вид обращения, который можно отправить: его id передаётся в отзыве
 */
class OrderFeedBack(
    val id: Int = 0,
    val type: FeedBackType? = null,
    val name: String? = null
)
