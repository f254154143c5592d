package com.foodsoul.data.ws.response

class OrderFeedBackResponse : BaseResponse<Any>()
