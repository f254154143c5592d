package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.payment.MessageSettings

class SendOrderResponse : BaseResponse<SentOrder>() {
    val sumToPay: Double?
        get() = data?.sumToPay
    val messageSettings: MessageSettings?
        get() = data?.messageSettings
}

/**
 * Принятый заказ: номер, сумма к оплате, сообщение клиенту
 */
class SentOrder(
    val orderId: String = "",
    val sumToPay: Double? = null,
    val messageSettings: MessageSettings? = null
)
