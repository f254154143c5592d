/*
 * Posts the current city id and whether the country changed. The city id is read through
 * getCityId() when load() runs, not when the request is created.
 */
package app.command

import com.foodsoul.data.ws.response.SendStaticResponse
import com.google.gson.JsonObject

/**
 * Сообщает серверу выбранный город; [countryChanged] - выбрана другая страна.
 */
class SendLocationRequest(private val countryChanged: Boolean) :
    BaseCommand<SendStaticResponse>(SendStaticResponse::class.java) {

    override fun load(): SendStaticResponse {
        val body = JsonObject()
        body.addProperty("city_id", getCityId())
        body.addProperty("country_changed", countryChanged)
        return getApiService().sendLocation(body).execute().body()!!
    }
}
