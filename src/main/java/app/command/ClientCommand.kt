/*
 * Fetches the client's profile and returns it, saving its data to UserPrefs only when the reply is
 * fresh and successful.
 */
package app.command

import app.json.JsonObject
import app.json.addNumber
import app.prefs.UserPrefs
import com.foodsoul.data.ws.response.ClientResponse
import java.io.IOException

/**
 * Команда на получение информации о клиенте
 */

class ClientCommand : BaseCommand<ClientResponse>(ClientResponse::class.java) {
    @Throws(IOException::class)
    override fun load(): ClientResponse {
        val json = JsonObject().apply { addNumber("timestamp", getTimestamp()) }
        val result = getApiService().getClient(json)
                .execute()
                .body()!!

        // Cached or error replies are returned without overwriting the stored client.
        if(!result.isCache && !result.isError)
        {
            UserPrefs.setClient(result.data)
        }

        return result
    }

    /**
     * The key includes the session id, so a new session does not share a key with the previous
     * one.
     */
    override fun getCacheKey(): String { return "ClientCommand${UserPrefs.getSessionId()}" }
}
