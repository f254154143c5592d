/*
 * Requests statuses of chat messages by passing the MessageStatusBody straight to the main API,
 * with no JsonObject built here.
 */
package app.command

import com.foodsoul.data.dto.chat.MessageStatusBody
import com.foodsoul.data.ws.response.MessageStatusesResponse
import java.io.IOException

class MessageStatusesCommand(private val messageIds: MessageStatusBody) : BaseCommand<MessageStatusesResponse>(MessageStatusesResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): MessageStatusesResponse {
        return getApiService().getMessageStatuses(messageIds)
                .execute()
                .body()!!
    }

}
