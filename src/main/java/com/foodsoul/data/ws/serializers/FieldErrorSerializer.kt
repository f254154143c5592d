/*
 * Reads FieldError as a map from field name to a single message and writes it back as a flat
 * object of strings. LinkedHashMap keeps the server's key order.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.FieldError
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Ошибки полей: {"name": ["Заполните имя"], "gender": "Укажите пол"}; из списка берётся первая
 */
class FieldErrorSerializer : JsonSerializer<FieldError>, JsonDeserializer<FieldError> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FieldError {
        val fields = LinkedHashMap<String, String>()
        // Input that is not an object yields an empty FieldError instead of failing.
        if (json.isJsonObject) {
            json.asJsonObject.entrySet().forEach { (name, error) ->
                val text = when {
                    // Only the first array element is kept, and only if it is primitive; for
                    // example, ["a", "b"] gives a.
                    error.isJsonArray -> error.asJsonArray.firstOrNull()?.takeIf { it.isJsonPrimitive }?.asString
                    error.isJsonPrimitive -> error.asString
                    else -> null
                }
                // Every key is kept, and a value that is an empty array, an object or null stores
                // an empty string.
                fields[name] = text.orEmpty()
            }
        }
        return FieldError(fields)
    }

    override fun serialize(src: FieldError, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply { src.fields.forEach { (name, error) -> addProperty(name, error) } }
}
