package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.about.About

class AboutResponse : BaseResponse<About>() {
    val about: About?
        get() = data
}
