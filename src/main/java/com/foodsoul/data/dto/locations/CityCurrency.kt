package com.foodsoul.data.dto.locations

import java.io.Serializable
import java.math.BigDecimal

/**
 * Валюта филиала и правило округления цен
 */
class CityCurrency(val round: CurrencyRound? = null) : Serializable

/**
 * Округление: число знаков и режим (UP, DOWN, CEILING, FLOOR, HALF_UP, HALF_DOWN, HALF_EVEN)
 */
class CurrencyRound(
    private val precision: Int? = null,
    private val mode: String? = null
) : Serializable {

    /**
     * Missing precision means 0 decimal places. A missing or unknown mode falls to HALF_EVEN in
     * getEnumMode, so 12.5 becomes 12.
     */
    fun getPrecision(): Int = precision ?: 0

    /** Режим в виде константы BigDecimal.ROUND_* */
    fun getEnumMode(): Int = when (mode?.uppercase()) {
        "UP" -> BigDecimal.ROUND_UP
        "DOWN" -> BigDecimal.ROUND_DOWN
        "CEILING" -> BigDecimal.ROUND_CEILING
        "FLOOR" -> BigDecimal.ROUND_FLOOR
        "HALF_UP" -> BigDecimal.ROUND_HALF_UP
        "HALF_DOWN" -> BigDecimal.ROUND_HALF_DOWN
        else -> BigDecimal.ROUND_HALF_EVEN
    }
}
