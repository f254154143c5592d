package com.foodsoul.data.dto.locations

import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.delivery.DeliverySettings
import com.foodsoul.data.dto.delivery.WorkTime

/**
 * Район доставки
 */
class District(
    id: Int = 0,
    name: String? = null,
    chainId: Int? = null,
    phone: String? = null,
    workTime: WorkTime? = null,
    currency: CityCurrency? = null,
    branch: Int = 0,
    val deliveryInfo: DeliverySettings? = null,
    val redirectDistrictId: Int = 0,
    val polygons: Polygons? = null
) : BaseBranch(id, name, chainId, phone, workTime, currency, branch)
