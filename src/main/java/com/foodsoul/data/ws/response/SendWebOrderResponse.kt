package com.foodsoul.data.ws.response

/**
 * Заказ с оплатой на сайте: номер заказа для страницы оплаты и сумма
 */
class SendWebOrderResponse(
    val orderId: String = "",
    val sumToPay: Double? = null
) : BaseResponse<Any>()
