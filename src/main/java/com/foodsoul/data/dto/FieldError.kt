package com.foodsoul.data.dto

import java.io.Serializable

/**
 * Ошибки в полях формы: имя поля - текст ошибки
 */
class FieldError(val fields: Map<String, String> = emptyMap()) : Serializable
