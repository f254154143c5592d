/*
 * Loads one page of the client's bonuses by sending the page size, the last received id and the
 * command timestamp to the main API in one JSON body.
 */
package app.command

import app.json.JsonObject
import app.json.addNumber
import app.json.addString
import com.foodsoul.data.ws.response.ClientBonusesResponse
import java.io.IOException

/**
 * Команда на получение списка бонусов клиента
 */

class ClientBonusesCommand(private val limit: Int, private val lastId: String?) : BaseCommand<ClientBonusesResponse>(ClientBonusesResponse::class.java){

    @Throws(IOException::class)
    override fun load(): ClientBonusesResponse {
        val json = JsonObject().apply {
            addNumber("limit", limit)
            addString("last_receive_id", lastId)
            addNumber("timestamp", getTimestamp())
        }
        return getApiService().getClientBonuses(json)
                .execute()
                .body()!!
    }

    /**
     * The key joins limit and lastId with no separator: limit 20 and lastId "b7" give
     * "GetBonusesCommand_20b7", and a null lastId gives "GetBonusesCommand_20null".
     */
    override fun getCacheKey(): String { return "GetBonusesCommand_$limit$lastId" }

}
