package com.foodsoul.data.dto

import java.io.Serializable

/**
 * Телефон: id формата номера (страны) и номер
 */
class PhoneInfo(
    val formatId: String? = null,
    val number: String = ""
) : Serializable
