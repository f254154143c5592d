/*
 * Parses start-end text such as 10:00-22:00 into a TimePeriod, and writes its glued text back, or
 * an empty string when glued is null.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.delivery.TimePeriod
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Период строкой "10:00-22:00"; пустая строка - выходной
 */
class TimePeriodSerializer : JsonSerializer<TimePeriod>, JsonDeserializer<TimePeriod> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimePeriod {
        val parts = json.asString.split("-").map { it.trim() }
        // The text is split on every hyphen, so zero or several hyphens, or an empty side, give
        // TimePeriod.empty(); "10:00 - 22:00" trims to 10:00 and 22:00.
        if (parts.size != 2 || parts.any { it.isEmpty() }) return TimePeriod.empty()
        return TimePeriod(parts[0], parts[1])
    }

    override fun serialize(src: TimePeriod, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.glued ?: "")
}
