package com.foodsoul.data.dto

/**
 * Профиль авторизованного клиента
 */
class Client(
    val name: String? = null,
    val phone: PhoneInfo? = null,
    val dateOfBirth: String? = null,
    val gender: Gender? = null,
    val balance: Double? = null
)
