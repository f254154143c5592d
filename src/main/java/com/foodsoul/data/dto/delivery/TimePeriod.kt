package com.foodsoul.data.dto.delivery

import java.io.Serializable

/**
 * Период времени в течение дня, "HH:mm" - "HH:mm"; без начала и конца - выходной
 */
data class TimePeriod(
    val beginString: String? = null,
    val endString: String? = null
) : Serializable {

    /** Начало, миллисекунды от начала дня */
    val begin: Long
        get() = toMillis(beginString)

    /** Конец, миллисекунды от начала дня */
    val end: Long
        get() = toMillis(endString)

    val isDayOff: Boolean
        get() = beginString.isNullOrEmpty() || endString.isNullOrEmpty()

    val isAllDay: Boolean
        get() = beginString == "00:00" && (endString == "23:59" || endString == "24:00")

    /** Период одной строкой, как его присылает сервер */
    val glued: String?
        get() = if (isDayOff) null else "$beginString-$endString"

    override fun toString(): String = if (isDayOff) "" else "$beginString - $endString"

    companion object {
        fun empty(): TimePeriod = TimePeriod()

        private fun toMillis(time: String?): Long {
            val parts = time?.split(":") ?: return 0
            val hours = parts.getOrNull(0)?.toLongOrNull() ?: return 0
            val minutes = parts.getOrNull(1)?.toLongOrNull() ?: 0
            // For example, "09:30" gives (9*60+30)*60*1000 = 34200000. Missing or non-numeric
            // hours give 0, and bad minutes count as 0.
            return (hours * 60 + minutes) * 60 * 1000
        }
    }
}
