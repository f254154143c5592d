/*
 * Sends an action together with a list of offer ids to the main API. The action string goes as its
 * own argument, and the ids go in the JSON body.
 */
package app.command

import app.json.JsonObject
import app.json.addArray
import com.foodsoul.data.ws.response.OffersIdsResponse
import com.google.gson.JsonArray
import java.io.IOException

/**
 * Команда, отправляющая действие со списком идентификаторов предложений
 */
class OffersIdsCommand(private val action: String, private val offersIds: MutableList<String>) : BaseCommand<OffersIdsResponse>(OffersIdsResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): OffersIdsResponse {
        val json = JsonObject().apply {
            val plainArray = JsonArray()
            // Ids are copied in list order, and an empty list yields an empty "offers_ids" array.
            offersIds.forEach { plainArray.add(it) }
            addArray("offers_ids", plainArray)
        }
        return getApiService().sendOffersIds(action, json)
                .execute()
                .body()!!
    }

}
