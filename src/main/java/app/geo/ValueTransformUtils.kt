/*
 * Converts arbitrary values by serializing them to JSON with Gson and parsing the result back into
 * a map or a ValueWithParams.
 */
package app.geo

import com.foodsoul.data.dto.geolocation.ValueWithParams
import com.google.gson.Gson

object ValueTransformUtils {
    /**
     * Only the class of map is used as the target type; its entries are ignored.
     */
    fun toMap(any: Any?, map: Map<String, Any?>) : Map<String, Any?> {
        return Gson().fromJson(Gson().toJson(any), map.javaClass)
    }

    fun toValueWithParams(any: Any?) : ValueWithParams {
        return Gson().fromJson(Gson().toJson(any), ValueWithParams::class.java)
    }
}
