/*
 * Fetches the geocoding protocols with a call that has no body. The cache key is left to
 * BaseCommand.
 */
package app.command

import com.foodsoul.data.ws.response.GeocodingProtocolResponse

class GeocodingRequest : BaseCommand<GeocodingProtocolResponse>(
    GeocodingProtocolResponse::class.java
) {

    override fun load(): GeocodingProtocolResponse = getApiService().geocodingProtocols.execute().body()!!
}
