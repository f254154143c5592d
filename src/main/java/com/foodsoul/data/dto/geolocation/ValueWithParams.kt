package com.foodsoul.data.dto.geolocation

/**
 * Значение из настроек геокодера с параметрами для подстановки
 */
class ValueWithParams(
    val value: String? = null,
    val params: Map<String, String>? = null
)
