package com.foodsoul.data.dto.feedback

/**
 * Вид обращения: отзыв или жалоба
 */
enum class FeedBackType {
    /**
     * FeedBack.type is nullable, so a feedback may carry neither constant.
     */
    FEEDBACK,
    COMPLAINT
}
