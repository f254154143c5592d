/*
 * Delivery address with optional details and coordinates; a string form and a check for the
 * minimum required fields are built from its parts.
 */
package com.foodsoul.data.dto.address

import java.io.Serializable

/**
 * Адрес доставки
 */
class Address(
    val id: Int? = null,
    val name: String? = null,
    val street: String? = null,
    val house: String? = null,
    val apartment: String? = null,
    val entrance: String? = null,
    val floor: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null
) : Serializable {

    /**
     * Joins only the non-empty parts; for example, street S and house 5 with no apartment give "S,
     * 5".
     */
    val addressString: String
        get() = listOf(street, house, apartment).filterNot { it.isNullOrEmpty() }.joinToString(", ")

    /**
     * Only street and house are required; the apartment and every other field are optional.
     */
    fun isComplete(): Boolean = !street.isNullOrEmpty() && !house.isNullOrEmpty()
}
