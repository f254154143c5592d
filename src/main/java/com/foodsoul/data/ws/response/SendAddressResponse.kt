/*
 * Response type that extends BaseResponse, keeping its data payload untyped as Any.
 */
package com.foodsoul.data.ws.response

class SendAddressResponse : BaseResponse<Any>()
