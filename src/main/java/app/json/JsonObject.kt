package app.json

/**
 * Тело запроса к серверу: JSON-объект Gson и добавление в него значений
 */
typealias JsonObject = com.google.gson.JsonObject

typealias RequestArray = com.google.gson.JsonArray

fun JsonObject.addString(key: String, value: String?) = addProperty(key, value)

fun JsonObject.addNumber(key: String, value: Number?) = addProperty(key, value)

fun JsonObject.addArray(key: String, value: RequestArray) = add(key, value)
