/*
 * Runs a geocoder search synchronously. The configured URL gets the URL-encoded query in place of
 * "{query}", and the JSON reply is parsed into a generic object wrapped in GeoResponse. When no
 * URL is set, an empty GeoResponse is returned without any network call.
 */
package locationselect

import app.command.ForeignCommand
import app.network.ApiFactory
import app.prefs.GeoResponseStore
import com.foodsoul.data.ws.response.GeoResponse
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder

/**
 * Поиск адресов геокодером, указанным в настройках геокодирования ("{query}" в его адресе - строка поиска)
 */
class GeoSearchRequest(private val query: String) : ForeignCommand<GeoResponse> {

    override fun load(): GeoResponse {
        val url = GeoResponseStore.geoUrl()?.replace("{query}", URLEncoder.encode(query, "UTF-8")) ?: return GeoResponse()
        val request = Request.Builder().url(ApiFactory.getServerUrl(url)).build()
        val body = OkHttpClient().newCall(request).execute().body()?.string()
        return GeoResponse(Gson().fromJson(body, Any::class.java))
    }
}
