package com.foodsoul.data.dto.delivery

import java.io.Serializable

/**
 * Время работы на неделю, с понедельника: периоды каждого дня
 * и склеенный период дня (от начала первого до конца последнего)
 */
class WorkTime(val days: List<WorkTimeDay> = emptyList()) : Serializable {

    /**
     * One period per day, from the first period's begin to the last period's end. A day without
     * periods gives TimePeriod.empty().
     */
    val daysGlued: List<TimePeriod>
        get() = days.map { day ->
            if (day.periods.isEmpty()) TimePeriod.empty()
            else TimePeriod(day.periods.first().beginString, day.periods.last().endString)
        }

    /** День начинается с полуночи продолжением ночной смены предыдущего дня */
    fun isDayContinuation(dayIndex: Int): Boolean {
        val first = days.getOrNull(dayIndex)?.periods?.firstOrNull() ?: return false
        // The previous day wraps around the week: for day 0 of 7 it is (0 + 7 - 1) % 7 = 6. An
        // empty list has already returned false above, so this never takes % 0.
        val previous = days.getOrNull((dayIndex + days.size - 1) % days.size)?.periods?.lastOrNull() ?: return false
        return first.beginString == "00:00" && (previous.endString == "23:59" || previous.endString == "24:00")
    }
}
