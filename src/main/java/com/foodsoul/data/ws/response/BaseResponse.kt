package com.foodsoul.data.ws.response

/**
 * Ответ сервера магазина.
 * [isCache]: данные не изменились с [timestamp] из запроса, берётся сохранённый ответ;
 * [error]: ошибка запроса, её тип превращается в исключение;
 * [timestamp]: метка времени данных, её команда отправляет в следующем запросе.
 */
open class BaseResponse<T>(
    val data: T? = null,
    val error: ResponseError? = null,
    val isCache: Boolean = false,
    private val timestamp: Long? = null
) {
    val isError: Boolean
        get() = error != null

    fun getTimestampLong(): Long = timestamp ?: 0L
}
