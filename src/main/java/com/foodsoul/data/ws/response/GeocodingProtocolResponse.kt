package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.geolocation.GeocodingProtocol

class GeocodingProtocolResponse : BaseResponse<List<GeocodingProtocol>>() {
    val protocols: List<GeocodingProtocol>?
        get() = data
}
