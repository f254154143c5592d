/*
 * Fetches the user's saved addresses with a timestamp-only body. Results are cached per session
 * id.
 */
package app.command

import app.prefs.UserPrefs
import com.foodsoul.data.ws.response.AddressesResponse
import com.google.gson.JsonObject

class AddressesRequest : BaseCommand<AddressesResponse>(AddressesResponse::class.java) {

    /**
     * The key carries the current session id, so a new session does not read another session's
     * cached list.
     */
    override fun getCacheKey(): String {
        return "getAddresses_" + UserPrefs.getSessionId()
    }

    override fun load(): AddressesResponse {
        val body = JsonObject()
        body.addProperty("timestamp", getTimestamp())
        return getApiService().getAddresses(body).execute().body()!!
    }
}
