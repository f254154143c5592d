package com.foodsoul.data.dto.auth

import java.io.Serializable

/**
 * Способы подтверждения входа: текущий и доступные (sms, call, telegram, call_to_number)
 */
class AuthMethods(
    val current: String? = null,
    val available: List<String>? = null
) : Serializable
