/*
 * Serializable latitude and longitude pair for geocoded addresses.
 */
package com.foodsoul.data.dto.geolocation

import java.io.Serializable

class GeoCoordinates(
    val latitude: Double,
    val longitude: Double
) : Serializable
