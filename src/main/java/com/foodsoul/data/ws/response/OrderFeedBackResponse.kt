/*
 * Response type whose BaseResponse data payload is a list of OrderFeedBack entries.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.feedback.OrderFeedBack

class OrderFeedBackResponse : BaseResponse<List<OrderFeedBack>>()
