package com.foodsoul.data.dto.feedback

import java.util.Locale

/**
 * Чьи отзывы загружать: клиента или все
 */
enum class FeedbackFor {
    CLIENT,
    ALL;

    fun getLowerName(): String = name.lowercase(Locale.US)
}
