package com.foodsoul.data.dto.payment

import java.io.Serializable

/**
 * Сообщение клиенту после оформления заказа
 */
class MessageSettings(
    val title: String? = null,
    val message: String? = null
) : Serializable
