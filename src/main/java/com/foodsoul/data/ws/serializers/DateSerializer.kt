/*
 * Reads and writes dates as yyyy-MM-dd HH:mm:ss text in the US locale, and turns text that fails
 * to parse into null.
 */
package com.foodsoul.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Дата строкой "yyyy-MM-dd HH:mm:ss"; пустая или неверная строка - нет даты
 */
class DateSerializer : JsonSerializer<Date>, JsonDeserializer<Date?> {

    /**
     * Builds a new formatter on each call, because SimpleDateFormat keeps mutable parse state and
     * is not thread-safe.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? =
        try {
            format().parse(json.asString)
        } catch (e: ParseException) {
            // Only ParseException is turned into null here, so other exceptions from reading the
            // element propagate to the caller.
            null
        }

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(format().format(src))
}
