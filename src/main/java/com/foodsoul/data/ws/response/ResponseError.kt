package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.FieldError

/**
 * Ошибка в ответе сервера: тип, текст, ошибки полей формы, причина блокировки устройства
 */
class ResponseError(
    val type: ErrorType? = null,
    val message: String? = null,
    val fieldError: FieldError? = null,
    val blockReason: String? = null
)
