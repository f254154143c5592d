package com.foodsoul.data.dto

import java.util.Date

/**
 * Уведомление клиенту
 */
class Notification(
    val id: String? = null,
    val title: String? = null,
    val message: String? = null,
    val date: Date? = null
)
