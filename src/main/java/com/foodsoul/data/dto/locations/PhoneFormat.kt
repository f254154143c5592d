/*
 * Phone number format tied to a country.
 */
package com.foodsoul.data.dto.locations

import java.io.Serializable

/**
 * Формат телефонного номера страны
 */
class PhoneFormat(
    val id: String? = null,
    val code: String? = null,
    val mask: String? = null,
    val country: Country? = null
) : Serializable {

    /**
     * Skips null parts, so a code alone gives just the code and neither gives an empty string.
     */
    override fun toString(): String = listOfNotNull(country?.countryTransName(), code).joinToString(" ")
}
