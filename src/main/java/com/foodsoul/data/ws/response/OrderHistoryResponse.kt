/*
 * Response type whose BaseResponse data payload is a list of history Order entries.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.history.Order

class OrderHistoryResponse : BaseResponse<List<Order>>()
