package com.foodsoul.data.dto.chat

/**
 * Автор сообщения в чате
 */
enum class ChatUser {
    /**
     * Only CLIENT messages are polled for status.
     */
    CLIENT,
    MANAGER
}
