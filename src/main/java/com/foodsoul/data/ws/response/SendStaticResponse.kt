package com.foodsoul.data.ws.response

class SendStaticResponse : BaseResponse<Any>() {
    val isSuccess: Boolean
        get() = !isError
}
