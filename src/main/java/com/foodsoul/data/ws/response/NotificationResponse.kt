package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.Notification

class NotificationResponse : BaseResponse<List<Notification>>() {
    val notifications: List<Notification>?
        get() = data
}
