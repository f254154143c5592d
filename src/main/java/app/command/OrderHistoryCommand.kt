/*
 * Loads a page of order history by sending the page size and the last received id to the main API.
 * Unlike the bonuses command, it sends no timestamp and keeps the base class's null cache key.
 */
package app.command

import app.json.JsonObject
import app.json.addNumber
import app.json.addString
import com.foodsoul.data.ws.response.OrderHistoryResponse
import java.io.IOException

/**
 * Команда на получение списка заказов
 */

class OrderHistoryCommand(private val lastId: String?, private val limit: Int) : BaseCommand<OrderHistoryResponse>(OrderHistoryResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): OrderHistoryResponse {
        val json = JsonObject().apply {
            addNumber("limit", limit)
            addString("last_receive_id", lastId)
        }
        return getApiService().getOrderHistory(json)
                .execute()
                .body()!!
    }

}
