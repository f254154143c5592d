/*
 * Fetches locations from the secondary API with the current timestamp. The cache key is fixed, so
 * every instance shares one cached entry.
 */
package app.command

import com.foodsoul.data.ws.response.LocationsResponse
import com.google.gson.JsonObject

open class LocationsRequest : BaseCommand<LocationsResponse>(
    LocationsResponse::class.java
) {

    override fun getCacheKey(): String {
        return "getLocations"
    }

    override fun load(): LocationsResponse {
        val body = JsonObject()
        body.addProperty("timestamp", getTimestamp())
        return getSecondaryApiService().getLocations(body).execute().body()!!
    }
}
