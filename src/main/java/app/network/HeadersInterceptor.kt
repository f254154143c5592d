/*
 * OkHttp interceptor that adds device, session, location and account headers to requests bound for
 * the shop backend hosts or for the API_URL override, and passes every other request through
 * unchanged. ApiFactory creates one per client. fromSettings changes the signature source and the
 * Chain header. The UUID is fixed at construction, so every request from one instance carries the
 * same value.
 */
package app.network

import app.config.DeviceInfo
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.Locale

class HeadersInterceptor(
    private val fromSettings: Boolean
) : Interceptor {

    /**
     * Recomputed for each matching request; only the latest value is held.
     */
    private var signature = ""
    private val uuid: String
    private val language by lazy { Locale.getDefault().language }

    /**
     * On first run a UUID is generated and saved, so later instances and launches reuse the stored
     * one.
     */
    init {
        var id = SettingsPrefs.applicationUUID
        if (id.isNullOrEmpty()) {
            id = DeviceInfo.generateUuid()
            SettingsPrefs.setApplicationUUID(id)
        }
        uuid = id
    }

    private fun buildHeaders(request: Request): Request.Builder {
        val builder = request.newBuilder()

        // Only requests to the shop backend get the headers.
        val url = request.url().toString()
        val host = request.url().host()
        val server = System.getProperty(ApiFactory.API_URL)
        if (!(host.endsWith(".shopcloud.example") || host.endsWith(".shopcloud-dev.example") || (server != null && url.startsWith(server)))) {
            return builder
        }

        signature = DeviceInfo.buildSignature(
            DeviceInfo.buildSignatureSource(fromSettings, uuid)
        )

        builder.header("User-Agent", DeviceInfo.userAgent())
            .header("Charset", "UTF-8")
            .header("Token-Authorization", DeviceInfo.authToken())
            .header("Manufacturer", DeviceInfo.manufacturer())
            .header("UUID", uuid)
            .header("Signature", signature)
            .apply {
                DeviceInfo.deviceToken()?.let {
                    header("Token-Device", it)
                }
            }
            .header("Platform", DeviceInfo.platform())
            .header("Chain", DeviceInfo.chain(fromSettings))
            .header("Branch", DeviceInfo.branch() ?: "0")
            .apply {
                DeviceInfo.city()?.let {
                    header("City", it)
                }
            }
            .header("Language", language)
            .header("Project", DeviceInfo.project())

        UserPrefs.getSessionId()?.let {
            builder.header("Session", it)
        }

        // The header name depends on the location mode; with no selected branch or an id of 0,
        // neither header is sent.
        val branchIdKey = if (LocationPrefs.isDistrictMode()) "District" else "Pickup"
        val branchId = LocationPrefs.getSelectedBranch()?.id ?: 0
        if (branchId != 0) {
            builder.header(branchIdKey, branchId.toString())
        }

        DeviceInfo.accessToken()?.let {
            builder.header("Token-Access", it)
        }

        // The id is passed through toInt before being written, so the header carries an integer
        // string.
        DeviceInfo.accountId()?.let { id ->
            builder.header("Account", id.toInt().toString())
        }

        return builder
    }

    /**
     * Forwards exactly one request, rebuilt with the headers, and returns its response unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(
            buildHeaders(request).build()
        )
    }
}
