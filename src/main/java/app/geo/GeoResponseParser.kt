/*
 * Extracts location data from a geo response by walking dot-separated key paths read from
 * GeoResponseStore, where each segment may list "|"-separated alternative keys. findList and
 * findObject take both the path and the expected shape ("array" or "object") from stored configs
 * and return null when the result has the wrong shape. The other functions walk a caller-given
 * path over any value, turning each level into a map through a Gson round-trip.
 */
package app.geo

import app.prefs.GeoResponseStore
import com.foodsoul.data.ws.response.GeoResponse
import com.google.gson.Gson

object GeoResponseParser {

    fun findList(res: GeoResponse): List<*>? {
        val path = GeoResponseStore.geoListResponse()?.find?.path
        val type = GeoResponseStore.geoListResponse()?.find?.type

        // With type "object" a single match is wrapped in a one-element list; any shape mismatch
        // returns null.
        return when (val location = resolvePath(path, res.locationObject)) {
            is List<*> -> if (type == "array") location else null
            null -> null
            else -> if (type == "object") listOf(location) else null
        }
    }

    fun findObject(res: GeoResponse): Any? {
        val path = GeoResponseStore.geoObjectResponse()?.find?.path
        val type = GeoResponseStore.geoObjectResponse()?.find?.type

        return when (val location = resolvePath(path, res.locationObject)) {
            is List<*> -> if (type == "array") location.getOrNull(0) else null
            else -> if (type == "object") location else null
        }
    }

    private fun resolvePath(path: String?, res: Any?): Any? {
        var location = res
        // Each step turns the current value into a map by serializing and reparsing it. For a
        // segment "data|items" the first of the two keys present is taken, and if neither exists
        // the whole walk returns null; a null path returns res unchanged.
        path?.split(".")?.forEach {
            val value: HashMap<String, Any?> = Gson().fromJson(Gson().toJson(location), HashMap<String, Any?>().javaClass)

            location = value[it.split("|").firstOrNull { value.containsKey(it) } ?: return null]
        }

        return location
    }

    private fun List<*>.containsValue(key: String): Boolean {
        return any {
        it == key
        }
    }

    private fun Map<String, *>.hasKey(key: String): Boolean {
        return any {
            it.key == key
        }
    }

    fun findValueByToponym(path: String?, valuesToponym: String?, keysValue: String?, keysToponym: String?, location: Any?): String {
        if (valuesToponym == null) return ""
        if (keysValue == null) return ""
        if (keysToponym == null) return ""

        val zero = HashMap<String, Any?>()
        val root = ValueTransformUtils.toMap(location, zero)
        val data = root[path] as List<*>

        // Returns the keysValue entry of the first item whose keysToponym list holds an element
        // equal to valuesToponym; with no match the result is "".
        data.forEach { item ->
            val toponym = ValueTransformUtils.toMap(item, zero)
            val geoToponyms = toponym[keysToponym] as List<*>
            if (geoToponyms.containsValue(valuesToponym)) {
                return toponym[keysValue] as String
            }
        }
        return ""
    }

    fun resolveString(path: String?, location: Any?): String {
        var result: Any?

        val parts = path?.split(".")
        if (parts?.isNotEmpty() == true) {
            result = location
            // Unlike resolvePath, a segment with no matching key is skipped and the walk continues
            // from the same value.
            parts.forEach { part ->
                    val map = ValueTransformUtils.toMap(result, HashMap())
                    val keys = part.split("|")
                    val key = keys.firstOrNull { map.hasKey(it) }
                    if (key != null) {
                        result = map[key]
                    }
            }
        } else {
            result = ""
        }

        // Numbers read through Gson maps come back as Double, so 12 yields "12.0"; any other type
        // gives "".
        return when (result) {
            is String -> result as String
            is Float -> result.toString()
            is Double -> result.toString()
            is Int -> result.toString()
            else -> ""
        }
    }
}
