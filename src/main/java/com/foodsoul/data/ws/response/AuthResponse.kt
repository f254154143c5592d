/*
 * Server response carrying the authorization session alongside the generic response fields.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.auth.AuthSession

class AuthResponse(val auth: AuthSession? = null) : BaseResponse<Any>()
