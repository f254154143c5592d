/*
 * Registers a push token with the main API by sending it as "token" and returns the server's
 * reply. No timestamp or cache key is involved.
 */
package app.command

import app.json.JsonObject
import app.json.addString
import com.foodsoul.data.ws.response.SendStaticResponse
import java.io.IOException

/**
 * Команда на отправку токена приложения для PUSH_NOTIFICATION
 */

class SendPushTokenCommand(private val pushToken: String) : BaseCommand<SendStaticResponse>(SendStaticResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): SendStaticResponse {
        val json = JsonObject().apply { addString("token", pushToken) }
        return getApiService().sendPushToken(json)
                .execute()
                .body()!!
    }

}
