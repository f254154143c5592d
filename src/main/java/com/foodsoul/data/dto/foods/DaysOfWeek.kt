package com.foodsoul.data.dto.foods

import java.io.Serializable

/**
 * Дни недели (номера с понедельника: "1".."7")
 */
data class DaysOfWeek(val days: List<String> = emptyList()) : Serializable
