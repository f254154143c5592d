package com.foodsoul.data.dto.geolocation

/**
 * Настройки геокодера: запрос и где в его ответе искать список адресов и один адрес
 */
class GeocodingProtocol(
    val url: String? = null,
    val listResponse: GeoProtocolResponse? = null,
    val objectResponse: GeoProtocolResponse? = null
)

/**
 * Serves both listResponse and objectResponse. find is null when the setting leaves it out.
 */
class GeoProtocolResponse(val find: GeoFind? = null)

/**
 * Путь в ответе ("a.b|c") и тип найденного: "array" или "object"
 */
class GeoFind(
    val path: String? = null,
    val type: String? = null
)
