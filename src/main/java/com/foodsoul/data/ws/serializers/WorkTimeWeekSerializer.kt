/*
 * Converts WorkTime to and from an object keyed by the WEEK_DAYS names, each holding an array of
 * period strings. Reading always yields seven WorkTimeDay entries, Monday first. Each period is
 * parsed by the context's TimePeriod deserializer, and day-off periods are dropped. Writing emits
 * every day in the same index order.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.delivery.WorkTimeDay
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Неделя работы: {"monday": ["10:00-14:00", "15:00-22:00"], ...}; дня нет - выходной
 */
class WorkTimeWeekSerializer : JsonSerializer<WorkTime>, JsonDeserializer<WorkTime> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): WorkTime {
        val week = if (json.isJsonObject) json.asJsonObject else JsonObject()
        // Each period goes through the context, so whatever adapter is registered for TimePeriod
        // parses it.
        return WorkTime(WEEK_DAYS.map { day ->
            val periods = week.get(day)?.takeIf { it.isJsonArray }?.asJsonArray
                ?.map { context.deserialize<TimePeriod>(it, TimePeriod::class.java) }
                ?.filterNot { it.isDayOff }
            // A missing or non-array day gives an empty period list rather than null.
            WorkTimeDay(periods.orEmpty())
        })
    }

    override fun serialize(src: WorkTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            src.days.forEachIndexed { index, day ->
                val periods = JsonArray()
                day.periods.forEach { periods.add(context.serialize(it, TimePeriod::class.java)) }
                // A day with no periods is still written, as an empty array, rather than being
                // omitted.
                add(WEEK_DAYS[index], periods)
            }
        }
}
