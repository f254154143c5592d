/*
 * Optional coordinates of a pickup point.
 */
package com.foodsoul.data.dto.pickup

import java.io.Serializable

class PickupCoordinates(
    val latitude: Float? = null,
    val longitude: Float? = null
) : Serializable {

    /**
     * Both values must be present; if either is null, the check fails.
     */
    fun areInitCoordinates(): Boolean = latitude != null && longitude != null
}
