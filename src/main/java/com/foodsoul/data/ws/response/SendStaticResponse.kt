/*
 * Response with an isSuccess flag, false by default, beside an untyped BaseResponse payload.
 */
package com.foodsoul.data.ws.response

class SendStaticResponse(val isSuccess: Boolean = false) : BaseResponse<Any>()
