/*
 * Posts the given JSON body to the web-order endpoint under the caller-chosen action and returns
 * the response.
 */
package app.command

import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.google.gson.JsonObject

class SendWebOrderRequest(private val action: String, private val jsonBody: JsonObject) :
    BaseCommand<SendWebOrderResponse>(SendWebOrderResponse::class.java) {

    override fun load(): SendWebOrderResponse =
        getApiService().sendWebOrder(action, jsonBody).execute().body()!!
}
