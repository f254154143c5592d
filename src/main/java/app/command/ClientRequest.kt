/*
 * Fetches the client record and clears the stored session id whenever the response carries client
 * data.
 */
package app.command

import app.prefs.UserPrefs
import com.foodsoul.data.ws.response.ClientResponse

class ClientRequest : BaseCommand<ClientResponse>(ClientResponse::class.java) {

    override fun load(): ClientResponse {
        val response = getApiService().client.execute().body()!!
        if (response.data != null) {
            UserPrefs.setSessionId(null)
        }
        return response
    }
}
