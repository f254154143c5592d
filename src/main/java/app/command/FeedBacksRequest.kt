/*
 * Loads a page of feedback entries after a given id and sorts them by date before returning. The
 * list type decides whether only client feedback or all feedback is requested.
 */
package app.command

import app.complaint.FeedbackListType
import com.foodsoul.data.dto.feedback.FeedbackFor
import com.foodsoul.data.ws.response.FeedBackResponse
import com.google.gson.JsonObject

class FeedBacksRequest(
    private val userType: FeedbackListType, private val limit: Int,
    private val lastId: String?,
) :
    BaseCommand<FeedBackResponse>(FeedBackResponse::class.java) {
    private fun sortFeedBacks(response: FeedBackResponse) {
        val feedBacks = response.feedBacks ?: return
        if (feedBacks.isEmpty()) {
            return
        }

        // Sorts in place on the response's own list, oldest date first.
        feedBacks.sortBy { it -> it.date }
    }

    override fun getCacheKey(): String {
        // Joining type, limit and last id keeps each page of each list in its own cache entry.
        return "GetFeedBacksCommand_" + userType + limit + lastId
    }

    override fun load(): FeedBackResponse {
        val body = JsonObject()
        body.addProperty("limit", limit)
        body.addProperty("last_receive_id", lastId)
        body.addProperty("timestamp", getTimestamp())
        val feedBackType = if (userType === FeedbackListType.FEEDBACK_USER) FeedbackFor.CLIENT else FeedbackFor.ALL
        body.addProperty("type", feedBackType.getLowerName())
        val response = getApiService().getFeedBacks(body).execute().body()!!
        sortFeedBacks(response)
        return response
    }
}
