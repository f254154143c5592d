package com.foodsoul.data.ws.response

class VersionAppResponse : BaseResponse<Any>()
