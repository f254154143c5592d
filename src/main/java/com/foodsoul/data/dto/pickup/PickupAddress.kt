package com.foodsoul.data.dto.pickup

import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.locations.CityCurrency

/**
 * Пункт самовывоза
 */
class PickupAddress(
    id: Int = 0,
    name: String? = null,
    chainId: Int? = null,
    phone: String? = null,
    workTime: WorkTime? = null,
    currency: CityCurrency? = null,
    branch: Int = 0,
    val address: String? = null,
    val coordinates: PickupCoordinates? = null,
    val settings: PickupSettings? = null
) : BaseBranch(id, name, chainId, phone, workTime, currency, branch)
