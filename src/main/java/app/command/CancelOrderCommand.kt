/*
 * Cancels one order by sending its id as "order_id" to the main API and returning the server's
 * reply.
 */
package app.command

import app.json.JsonObject
import app.json.addString
import com.foodsoul.data.ws.response.CancelOrderResponse
import java.io.IOException

/**
 * Команда отмены заказа
 */

class CancelOrderCommand(private val orderId: String) : BaseCommand<CancelOrderResponse>(CancelOrderResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): CancelOrderResponse {
        val json = JsonObject().apply{ addString("order_id" , orderId) }
        // The !! turns a null body into a NullPointerException rather than returning null.
        return getApiService().cancelOrder(json)
                .execute()
                .body()!!
    }

}
