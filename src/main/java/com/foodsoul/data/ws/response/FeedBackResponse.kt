package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.feedback.FeedBack

class FeedBackResponse : BaseResponse<MutableList<FeedBack>>() {
    val feedBacks: MutableList<FeedBack>?
        get() = data
}
