/*
 * Response with a nullable mutable FeedBack list as its own field, beside an untyped BaseResponse
 * payload.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.feedback.FeedBack

class FeedBackResponse(val feedBacks: MutableList<FeedBack>? = null) : BaseResponse<Any>()
