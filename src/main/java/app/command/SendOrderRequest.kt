/*
 * Posts the caller-built order JSON to the send-order endpoint and returns the server response.
 */
package app.command

import com.foodsoul.data.ws.response.SendOrderResponse
import com.google.gson.JsonObject

class SendOrderRequest(private val body: JsonObject) :
    BaseCommand<SendOrderResponse>(SendOrderResponse::class.java) {

    override fun load(): SendOrderResponse = getApiService().sendOrder(body).execute().body()!!
}
