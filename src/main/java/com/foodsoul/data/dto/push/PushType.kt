/*
 * Kinds of push notification that the app tells apart.
 */
package com.foodsoul.data.dto.push

/**
 * Вид пуш-уведомления
 */
enum class PushType {
    ORDER_STATUS,
    BONUSES_EXPIRATION,
    NEW_SPECIAL_OFFER,
    FEEDBACK,
    NOTIFICATION
}
