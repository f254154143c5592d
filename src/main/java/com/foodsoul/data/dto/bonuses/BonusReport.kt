package com.foodsoul.data.dto.bonuses

import java.util.Date

/**
 * Запись истории бонусов
 */
class BonusReport(
    val id: String? = null,
    val type: BonusType? = null,
    val amount: Double = 0.0,
    val date: Date? = null
)
