/*
 * Response with a nullable Notification list as its own field, beside an untyped BaseResponse
 * payload.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.Notification

class NotificationResponse(val notifications: List<Notification>? = null) : BaseResponse<Any>()
