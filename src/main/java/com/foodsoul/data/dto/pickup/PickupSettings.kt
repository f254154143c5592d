package com.foodsoul.data.dto.pickup

import java.io.Serializable

/**
 * Настройки самовывоза: минимальная сумма заказа (отрицательная - не задана)
 */
class PickupSettings(val minOrderAmount: Double = -1.0) : Serializable
