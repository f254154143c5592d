/*
 * Asks the main API to check an order placed on the website by sending the order id with a fixed
 * action.
 */
package app.command

import app.json.JsonObject
import app.json.addString
import com.foodsoul.data.ws.response.SendWebOrderResponse
import java.io.IOException

/**
 * Команда на отправку ордера с сайта
 */

class SendWebOrderCommand(private val orderId: String) : BaseCommand<SendWebOrderResponse>(SendWebOrderResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): SendWebOrderResponse {
        val json = JsonObject().apply {
            addString("order_id", orderId)
            // The action is always "check", and this command never sends any other action.
            addString("action", "check")
        }
        return getApiService().sendWebOrder(json)
                .execute()
                .body()!!
    }

}
