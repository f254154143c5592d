/*
 * Loads the restaurant information with a body holding only a timestamp. The response is cached
 * under a key built from the branch id and scope key.
 */
package app.command

import app.json.JsonObject
import app.json.addNumber
import com.foodsoul.data.ws.response.AboutResponse
import java.io.IOException
import javax.inject.Inject

/**
 * Команда на получение информации о ресторане
 */

class AboutCommand @Inject constructor() : BaseCommand<AboutResponse>(AboutResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): AboutResponse {
        val json = JsonObject().apply { addNumber("timestamp", getTimestamp()) }
        // execute() blocks the calling thread; body()!! throws if the response has no body.
        return getApiService().getAbout(json)
                .execute()
                .body()!!
    }

    /**
     * For branch 5 the key starts with "about_getBranchId_5" and then getScopeKey() is appended,
     * so branches never share a cached answer.
     */
    override fun getCacheKey(): String { return "about_getBranchId_${getBranchId()}${getScopeKey()}" }

}
