package com.foodsoul.data.dto.auth

/**
 * Ответ на вход: сессия и как подтвердить вход
 */
class AuthSession(
    val sessionId: String? = null,
    val methods: AuthMethods? = null,
    val isSmsCode: Boolean? = null,
    val isCallCode: Boolean? = null,
    val isTelegram: Boolean? = null,
    val isCallToNumber: Boolean? = null,
    val requestId: String? = null,
    val link: String? = null,
    val callPhone: String? = null
)
