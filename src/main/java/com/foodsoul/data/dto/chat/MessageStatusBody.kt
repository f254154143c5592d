package com.foodsoul.data.dto.chat

/**
 * Запрос статусов сообщений по их id
 */
class MessageStatusBody(val ids: List<String> = emptyList())
