package com.foodsoul.data.dto.feedback

import java.util.Date

/**
 * Отзыв клиента
 */
class FeedBack(
    val id: String = "",
    val name: String? = null,
    val message: String? = null,
    val type: FeedBackType? = null,
    val date: Date? = null
)
