package com.foodsoul.domain.exception

/**
 * Слишком частые запросы; [message] - текст сервера для пользователя
 */
class LimitIntervalException(message: String?) : Exception(message)
