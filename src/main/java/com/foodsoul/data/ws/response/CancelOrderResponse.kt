/*
 * Response type that extends BaseResponse with its data payload typed only as Any.
 */
package com.foodsoul.data.ws.response

class CancelOrderResponse : BaseResponse<Any>()
