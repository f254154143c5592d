package com.foodsoul.data.dto.payment

import java.io.Serializable

/**
 * Страница подтверждения платежа 3-D Secure и её параметры
 */
class D3S(
    val url: String? = null,
    val params: Map<String, String>? = null
) : Serializable
