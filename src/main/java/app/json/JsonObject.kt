package app.json

import com.google.gson.JsonArray

/**
 * Тело запроса к серверу: JSON-объект Gson и добавление в него значений
 */
typealias JsonObject = com.google.gson.JsonObject

/**
 * A null value is stored as a JSON null, not skipped.
 */
fun JsonObject.addString(key: String, value: String?) = addProperty(key, value)

fun JsonObject.addNumber(key: String, value: Number?) = addProperty(key, value)

fun JsonObject.addArray(key: String, value: JsonArray) = add(key, value)
