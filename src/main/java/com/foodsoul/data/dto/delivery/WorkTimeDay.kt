/*
 * empty() returns a day with no periods, which WorkTime glues into a day off.
 */
package com.foodsoul.data.dto.delivery

import java.io.Serializable

/**
 * Рабочие периоды одного дня
 */
class WorkTimeDay(val periods: List<TimePeriod> = emptyList()) : Serializable {

    companion object {
        fun empty(): WorkTimeDay = WorkTimeDay()
    }
}
