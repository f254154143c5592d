package com.foodsoul.data.dto

import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.locations.CityCurrency
import java.io.Serializable

/**
 * Филиал: район доставки или пункт самовывоза
 */
abstract class BaseBranch(
    val id: Int = 0,
    val name: String? = null,
    val chainId: Int? = null,
    val phone: String? = null,
    val workTime: WorkTime? = null,
    private val currency: CityCurrency? = null,
    private val branch: Int = 0
) : Serializable {

    /** Филиал, чьё меню показывается; если не задан, сам район или пункт */
    fun getBranchId(): Int = if (branch != 0) branch else id

    /**
     * Null when the branch carries no currency.
     */
    fun getCityCurrency(): CityCurrency? = currency
}
