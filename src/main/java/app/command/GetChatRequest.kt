/*
 * Sends the caller-built JSON body to the chat endpoint and returns the chat response.
 */
package app.command

import com.foodsoul.data.ws.response.GetChatResponse
import com.google.gson.JsonObject

class GetChatRequest(private val jsonBody: JsonObject) :
    BaseCommand<GetChatResponse>(GetChatResponse::class.java) {

    override fun load(): GetChatResponse = getApiService().getChat(jsonBody).execute().body()!!
}
