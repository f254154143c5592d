/*
 * Holds the geocoding protocols in memory only, so they are gone after a process restart; each
 * getter reads only the first protocol and returns null when the list is null or empty.
 */
package app.prefs

import com.foodsoul.data.dto.geolocation.GeoProtocolResponse
import com.foodsoul.data.dto.geolocation.GeocodingProtocol

/**
 * Настройки геокодера, присланные сервером: где в ответе геокодера искать адреса
 */
object GeoResponseStore {

    private var protocols: List<GeocodingProtocol>? = null

    fun setProtocols(protocols: List<GeocodingProtocol>?) {
        this.protocols = protocols
    }

    fun geoUrl(): String? = protocols?.firstOrNull()?.url

    fun geoListResponse(): GeoProtocolResponse? = protocols?.firstOrNull()?.listResponse

    fun geoObjectResponse(): GeoProtocolResponse? = protocols?.firstOrNull()?.objectResponse
}
