/*
 * Serializable city with its time zone, delivery districts and pickup addresses, all optional.
 */
package com.foodsoul.data.dto.locations

import com.foodsoul.data.dto.pickup.PickupAddress
import java.io.Serializable

class City(
    val id: Int = 0,
    val name: String? = null,
    val timeZone: String? = null,
    val districts: List<District>? = null,
    val pickupAddresses: List<PickupAddress>? = null
) : Serializable
