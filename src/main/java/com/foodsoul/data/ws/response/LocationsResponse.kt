/*
 * Response whose BaseResponse payload is a Locations holder of nullable country and phone format
 * lists, both null by default.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.PhoneFormat

class LocationsResponse : BaseResponse<Locations>()

class Locations(
    val countries: List<Country>? = null,
    val phoneFormats: List<PhoneFormat>? = null
)
