package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.auth.AuthSession

class AuthResponse : BaseResponse<AuthSession>() {
    val auth: AuthSession?
        get() = data
}
