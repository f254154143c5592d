/*
 * Sends a feedback message with its feedback id to the main API in one JSON body and returns a
 * SuccessResponse. It keeps the base class's null cache key.
 */
package app.command

import app.json.JsonObject
import app.json.addNumber
import app.json.addString
import com.foodsoul.data.ws.response.SuccessResponse
import java.io.IOException

/**
 * Команда на отправку отзыва
 */

class SendFeedbackCommand(private val feedbackId: Int, private val message: String) : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {
    @Throws(IOException::class)
    override fun load(): SuccessResponse {
        val json = JsonObject().apply {
            addNumber("feedback_id", feedbackId)
            addString("message", message)
        }
        return getApiService().sendFeedback(json)
                .execute()
                .body()!!
    }
}
