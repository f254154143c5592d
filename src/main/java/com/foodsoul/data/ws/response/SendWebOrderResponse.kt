package com.foodsoul.data.ws.response

class SendWebOrderResponse : BaseResponse<SentOrder>() {
    val sumToPay: Double?
        get() = data?.sumToPay
    val orderId: String
        get() = data?.orderId ?: ""
}
