package com.foodsoul.data.ws.response

/**
 * Результат проверки акций на сервере: id акции - "true", если акция доступна
 */
class OffersIdsResponse(val array: Map<String, String>? = null) : BaseResponse<Any>()
