/*
 * Saves each response as JSON under its key in the response_cache preferences file. Staleness is
 * tracked with a separate boolean under the key prefixed with invalid_. Writing a response clears
 * that mark and setValid(false) sets it. While the mark is set, getCached returns null even though
 * the JSON is still stored.
 */
package app.storage

import android.content.Context
import app.network.ApiFactory
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.domain.App

/**
 * Ответы сервера в SharedPreferences, в JSON.
 */
class StoreImpl(app: App) : Store {

    private val preferences = app.getSharedPreferences("response_cache", Context.MODE_PRIVATE)
    private val gson = ApiFactory.buildGson()

    override fun putCached(response: BaseResponse<*>, key: String) {
        preferences.edit()
            .putString(key, gson.toJson(response))
            .remove(INVALID + key)
            .apply()
    }

    override fun setValid(key: String, valid: Boolean) {
        val editor = preferences.edit()
        if (valid) editor.remove(INVALID + key) else editor.putBoolean(INVALID + key, true)
        editor.apply()
    }

    override fun <T> getCached(cls: Class<T>, key: String): T? {
        if (preferences.getBoolean(INVALID + key, false)) return null
        // A key that was never written gives null without any parsing.
        return preferences.getString(key, null)?.let { gson.fromJson(it, cls) }
    }

    override fun clearAll() {
        preferences.edit().clear().apply()
    }

    companion object {
        private const val INVALID = "invalid_"
    }
}
