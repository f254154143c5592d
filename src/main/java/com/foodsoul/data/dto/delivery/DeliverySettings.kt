package com.foodsoul.data.dto.delivery

import java.io.Serializable

/**
 * Условия доставки района: минимальная сумма, время и стоимость доставки,
 * другие значения для отдельных дней и часов
 */
class DeliverySettings(
    val minOrderAmount: Double? = null,
    val isOtherMinimumOrderAmountEnabled: Boolean = false,
    val otherMinOrderAmountDays: List<Int>? = null,
    val otherMinimumOrderAmountPeriods: List<TimePeriod>? = null,
    val otherMinOrderAmount: Double? = null,
    val deliveryTime: Int = 0,
    val isOtherDeliveryTimeEnabled: Boolean? = null,
    val otherDeliveryTimePeriods: List<TimePeriod>? = null,
    val otherDeliveryTime: Int = 0,
    val deliveryCost: Double? = null,
    val minSumFreeDelivery: Double? = null,
    val isPaidDeliveryEnabled: Boolean? = null
) : Serializable
