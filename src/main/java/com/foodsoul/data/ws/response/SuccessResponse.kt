/*
 * Response type that extends BaseResponse with a payload typed only as Any.
 */
package com.foodsoul.data.ws.response

class SuccessResponse : BaseResponse<Any>()
