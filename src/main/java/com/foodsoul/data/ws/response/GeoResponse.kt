package com.foodsoul.data.ws.response

/**
 * Ответ геокодера как есть
 */
class GeoResponse(val locationObject: Any? = null) : ForeignResponse<Any>()
