package com.foodsoul.data.dto.payment

import java.io.Serializable

/**
 * Страница оплаты и адрес возврата после неё
 */
class UrlBack(
    val url: String? = null,
    val backUrl: String? = null
) : Serializable
