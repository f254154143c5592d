/*
 * Reads FBSettings from an object's appId field and writes it back in the same shape. Input that
 * is not an object, such as an empty array, reads as null.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.settings.FBSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Настройки Facebook: {"appId": "..."}; пустой список ([]) - не заданы
 */
class FBSettingsSerializer : JsonSerializer<FBSettings>, JsonDeserializer<FBSettings?> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FBSettings? {
        if (!json.isJsonObject) return null
        // A missing or non-primitive appId still produces an FBSettings, with a null appId rather
        // than a null result.
        val appId = json.asJsonObject.get("appId")?.takeIf { it.isJsonPrimitive }?.asString
        return FBSettings(appId)
    }

    override fun serialize(src: FBSettings, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply { addProperty("appId", src.appId) }
}
