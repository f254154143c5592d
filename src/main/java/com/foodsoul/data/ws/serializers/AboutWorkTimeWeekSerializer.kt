/*
 * Converts an AboutWorkTime to and from a JSON object keyed by the WEEK_DAYS names. Reading always
 * yields seven strings in Monday-first order. A missing, null or non-primitive day becomes an
 * empty string. Writing maps each index back to its day key.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.about.AboutWorkTime
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Время работы заведения на неделю: {"monday": "10:00-22:00", ...}; дня нет - выходной ("")
 */
class AboutWorkTimeWeekSerializer : JsonSerializer<AboutWorkTime>, JsonDeserializer<AboutWorkTime> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AboutWorkTime {
        // Input that is not an object, such as an empty array, reads as a week in which every day
        // is empty.
        val week = if (json.isJsonObject) json.asJsonObject else JsonObject()
        return AboutWorkTime(WEEK_DAYS.map { day ->
            week.get(day)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        })
    }

    override fun serialize(src: AboutWorkTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            // The position picks the key, so index 0 is written as monday, and days may hold at
            // most seven entries.
            src.days.forEachIndexed { index, day -> addProperty(WEEK_DAYS[index], day) }
        }
}
