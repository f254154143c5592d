package com.foodsoul.data.ws.response

/**
 * Ответ стороннего сервиса (не сервера магазина)
 */
open class ForeignResponse<T>
