package com.foodsoul.data.ws.response

/**
 * Результат проверки акций на сервере: id акции - "true", если акция доступна
 */
class OffersIdsResponse : BaseResponse<Map<String, String>>() {
    val array: Map<String, String>?
        get() = data
}
