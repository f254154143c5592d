/*
 * Converts a Gson JsonObject to a HashMap, in which JSON numbers become Double.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.HashMap

object JsonMapUtils {
    fun parseToMap(json:JsonObject) : HashMap<String, Any?> {
        return Gson().fromJson(json, HashMap<String, Any?>().javaClass)
    }
}
