package com.foodsoul.data.dto.push

/**
 * Оценка заказа из пуш-уведомления
 */
enum class FeedbackType {
    LIKE,
    DISLIKE
}
