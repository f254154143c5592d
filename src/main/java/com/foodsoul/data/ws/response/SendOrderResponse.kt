package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.payment.MessageSettings

/**
 * Принятый заказ: номер, сумма к оплате, сообщение клиенту
 */
class SendOrderResponse(
    val orderId: String? = null,
    val sumToPay: Double? = null,
    val messageSettings: MessageSettings? = null
) : BaseResponse<Any>()
