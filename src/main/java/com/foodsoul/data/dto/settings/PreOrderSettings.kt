package com.foodsoul.data.dto.settings

/**
 * Предзаказ: включён ли, когда принимается (всегда / только в рабочее время;
 * без режима - только в нерабочее), минимальное время до доставки
 */
class PreOrderSettings(
    val enable: Boolean? = null,
    val mode: PreOrderMode? = null,
    val timeLimits: PreOrderTimeLimits? = null
)

enum class PreOrderMode {
    ALWAYS,
    ONLY_WORK
}

class PreOrderTimeLimits(val deliveryLimit: PreOrderLimit? = null)

class PreOrderLimit(val minimumMinutes: Int? = null)

/**
 * Both null settings and a null enable count as disabled.
 */
fun PreOrderSettings?.isEnable(): Boolean = this?.enable == true

/**
 * A null mode matches neither isAlways nor isOnlyWork.
 */
fun PreOrderSettings?.isAlways(): Boolean = this?.mode == PreOrderMode.ALWAYS

fun PreOrderSettings?.isOnlyWork(): Boolean = this?.mode == PreOrderMode.ONLY_WORK
