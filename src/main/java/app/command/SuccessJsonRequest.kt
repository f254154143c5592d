/*
 * Posts an arbitrary JSON body through the generic send endpoint and returns the success response.
 */
package app.command

import com.foodsoul.data.ws.response.SuccessResponse
import com.google.gson.JsonObject

class SuccessJsonRequest(private val jsonBody: JsonObject) :
    BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun load(): SuccessResponse = getApiService().sendJson(jsonBody).execute().body()!!
}
