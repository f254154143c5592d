/*
 * Reads SocialNetwork as an ordered map from network name to link, and writes the map back as an
 * object of the same shape.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.about.SocialNetwork
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Соцсети: {"vk": "https://...", "instagram": "https://..."}; пустой список ([]) - соцсетей нет
 */
class SocialNetworkSerializer : JsonSerializer<SocialNetwork>, JsonDeserializer<SocialNetwork> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SocialNetwork {
        val networks = LinkedHashMap<String, String?>()
        // Input that is not an object, such as an empty array, produces an empty map rather than
        // null.
        if (json.isJsonObject) {
            // Every key is kept, and a non-primitive value such as null or an object stores a null
            // link.
            json.asJsonObject.entrySet().forEach { (name, link) ->
                networks[name] = link.takeIf { it.isJsonPrimitive }?.asString
            }
        }
        return SocialNetwork(networks)
    }

    override fun serialize(src: SocialNetwork, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            // A null socialNetworks map writes an empty object, and addProperty writes null links
            // as JSON null.
            src.socialNetworks?.forEach { (name, link) -> addProperty(name, link) }
        }
}
