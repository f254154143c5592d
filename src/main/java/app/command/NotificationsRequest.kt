/*
 * Loads a page of notifications after lastId, up to limit entries, sending a timestamp with the
 * request.
 */
package app.command

import com.foodsoul.data.ws.response.NotificationResponse
import com.google.gson.JsonObject

class NotificationsRequest(private val lastId: String?, private val limit: Int) :
    BaseCommand<NotificationResponse>(NotificationResponse::class.java) {

    override fun getCacheKey(): String {
        // Each page caches apart; a null lastId becomes the text "null" in the key.
        return "GetNotificationsCommand_" + lastId + limit
    }

    override fun load(): NotificationResponse {
        val body = JsonObject()
        body.addProperty("timestamp", getTimestamp())
        body.addProperty("last_receive_id", lastId)
        body.addProperty("limit", limit)
        return getApiService().getNotifications(body).execute().body()!!
    }
}
