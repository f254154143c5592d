/*
 * Sends a profile update under the "update" action. On a fresh, successful response it stores the
 * returned client in user preferences.
 */
package app.command

import app.prefs.UserPrefs
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.ws.response.ClientResponse
import com.google.gson.JsonObject
import java.util.Locale

class ProfileUpdateRequest(
    private val name: String,
    private val birthday: String?,
    private val gender: Gender?,
) : BaseCommand<ClientResponse>(ClientResponse::class.java) {

    /**
     * Built once on first use. Birthday is sent only when non-empty and gender only when set,
     * lowercased with Locale.US so the value does not vary with device locale.
     */
    private val lazyBody: JsonObject by lazy {
        JsonObject().apply {
            addProperty("name", name)
            if (!birthday.isNullOrEmpty()) addProperty("date_of_birth", birthday)
            if (gender != null) addProperty("gender", gender.name.lowercase(Locale.US))
        }
    }

    override fun load(): ClientResponse {
        val response = getApiService()
            .updateProfile("update", lazyBody)
            .execute()
            .body()!!

        // Cached or error responses never overwrite the stored client.
        if (!response.isCache && !response.isError) {
            UserPrefs.setClient(response.data)
        }

        return response
    }
}
