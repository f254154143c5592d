/*
 * Signs the user in by phone or telegram and saves any returned session id into user preferences
 * before returning the response.
 */
package app.command

import app.prefs.UserPrefs
import com.foodsoul.data.ws.response.AuthResponse
import com.google.gson.JsonObject

class AuthRequest(private val isTelegram: Boolean, private val params: JsonObject) :
    BaseCommand<AuthResponse>(AuthResponse::class.java) {

    override fun load(): AuthResponse {
        val method = if (isTelegram) "sign_in_by_telegram" else "signInByPhone"
        val response = getApiService().signIn(method, params).execute().body()!!
        // Preferences are left untouched when no session id comes back.
        if (response.auth != null && response.auth.sessionId != null) {
            UserPrefs.setSessionId(response.auth.sessionId)
        }
        return response
    }
}
