/*
 * Requests the history of one order by sending its id as order_id, and returns the response.
 */
package app.command

import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.google.gson.JsonObject

class OrderHistoryRequest(private val orderId: String) :
    BaseCommand<OrderHistoryResponse>(OrderHistoryResponse::class.java) {

    override fun load(): OrderHistoryResponse {
        val body = JsonObject()
        body.addProperty("order_id", orderId)
        return getApiService().getOrderHistory(body).execute().body()!!
    }
}
