package com.foodsoul.data.dto.chat

import java.util.Date

/**
 * Сообщение чата
 */
class Message(
    val id: String? = null,
    val from: ChatUser = ChatUser.CLIENT,
    val status: MessageStatus = MessageStatus.SENT,
    val text: String? = null,
    val image: String? = null,
    val date: Date? = null
)
