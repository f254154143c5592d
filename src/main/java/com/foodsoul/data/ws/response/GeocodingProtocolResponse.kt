/*
 * Response with a nullable GeocodingProtocol list as its own field, beside an untyped BaseResponse
 * payload.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.geolocation.GeocodingProtocol

class GeocodingProtocolResponse(val protocols: List<GeocodingProtocol>? = null) : BaseResponse<Any>()
