package app.geo

import da.Gson
import da.JsonObject
import java.util.HashMap

object JsonMapUtils {
    fun parseToMap(json:JsonObject) : HashMap<String, Any?> {
        return Gson().fromJson(json, HashMap<String, Any?>().javaClass)
    }
}
