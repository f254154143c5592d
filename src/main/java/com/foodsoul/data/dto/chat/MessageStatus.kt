/*
 * Delivery state of a chat message: sent, delivered or read.
 */
package com.foodsoul.data.dto.chat

enum class MessageStatus {
    SENT,
    DELIVERED,
    READED
}
