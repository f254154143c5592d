/*
 * Reads DaysOfWeek from either a JSON array or a comma-separated string into trimmed, non-empty
 * text entries, and writes them back as a numeric array.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.foods.DaysOfWeek
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Дни недели номерами с понедельника: [1, 2, 5] или строка "1,2,5"
 */
class DaysOfWeekSerializer : JsonSerializer<DaysOfWeek>, JsonDeserializer<DaysOfWeek> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DaysOfWeek {
        val days = when {
            // Non-primitive array items, such as nested objects, are dropped before conversion.
            json.isJsonArray -> json.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString }
            // For example, " 1, 2,,5" splits into " 1", " 2", "" and "5", and trimming and
            // filtering then leave 1, 2 and 5.
            json.isJsonPrimitive -> json.asString.split(",")
            else -> emptyList()
        }
        return DaysOfWeek(days.map { it.trim() }.filter { it.isNotEmpty() })
    }

    /**
     * Entries that are not integers are skipped on write, so non-numeric text that was read in is
     * not written back.
     */
    override fun serialize(src: DaysOfWeek, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonArray().apply { src.days.forEach { day -> day.toIntOrNull()?.let { add(it) } } }
}
