/*
 * Sends the caller-built JSON to the favourite-update endpoint and returns the server's response
 * unchanged.
 */
package app.command

import com.foodsoul.data.ws.response.UpdateFavoriteResponse
import com.google.gson.JsonObject

class UpdateFavoriteRequest(private val body: JsonObject) :
    BaseCommand<UpdateFavoriteResponse>(UpdateFavoriteResponse::class.java) {

    override fun load(): UpdateFavoriteResponse = getApiService().updateFavorite(body).execute().body()!!
}
