package com.foodsoul.data.ws.response

/**
 * Ответ сервера магазина.
 * [isCache]: данные не изменились с метки времени из запроса, берётся сохранённый ответ;
 * [error]: ошибка запроса, её тип превращается в исключение;
 * [timestamp]: метка времени данных, её команда отправляет в следующем запросе.
 */
open class BaseResponse<T> {
    var data: T? = null
    var error: ResponseError? = null
    var isCache: Boolean = false
    var timestamp: Long? = null

    val isError: Boolean
        get() = error != null

    /**
     * A null timestamp becomes 0, so the next request carries 0 instead of no value.
     */
    fun getTimestampLong(): Long = timestamp ?: 0L
}
