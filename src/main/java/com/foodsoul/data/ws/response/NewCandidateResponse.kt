/*
 * Response type that extends BaseResponse with an untyped Any data payload.
 */
package com.foodsoul.data.ws.response

class NewCandidateResponse : BaseResponse<Any>()
