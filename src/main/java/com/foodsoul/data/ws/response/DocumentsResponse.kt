/*
 * Response type that extends BaseResponse and leaves its data payload untyped as Any.
 */
package com.foodsoul.data.ws.response

class DocumentsResponse : BaseResponse<Any>()
