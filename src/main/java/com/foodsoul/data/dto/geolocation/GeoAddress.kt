/*
 * Geocoder result whose display text prefers the name over the description.
 */
package com.foodsoul.data.dto.geolocation

/**
 * Адрес, найденный геокодером
 */
class GeoAddress(
    val name: String? = null,
    val description: String = "",
    val coordinates: GeoCoordinates? = null
) {
    fun getDisplay(): String = name ?: description
}
