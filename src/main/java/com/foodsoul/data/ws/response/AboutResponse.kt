/*
 * Server response carrying the about-section data alongside the generic response fields.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.about.About

class AboutResponse(val about: About? = null) : BaseResponse<Any>()
