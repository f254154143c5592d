package app.network

import app.config.FeatureFlags
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import pd.f0_2
import pd.h0_2
import pd.z_2
import java.util.Locale

class HeadersInterceptor(
    private val fromSettings: Boolean
) : z_2 {

    private var signature = ""
    private val uuid: String
    private val language by lazy { Locale.getDefault().language }

    init {
        var id = SettingsPrefs.getApplicationUUID()
        if (id.isNullOrEmpty()) {
            id = FeatureFlags.generateUuid()
            SettingsPrefs.setApplicationUUID(id)
        }
        uuid = id
    }

    private fun buildHeaders(request: f0_2): f0_2.a_2 {
        val builder = request.g()

        // Only requests to the shop backend get the headers.
        val url = request.i().m()
        if (!(url.contains("shopcloud.example") || url.contains("shopcloud-dev.example"))) {
            return builder
        }

        signature = FeatureFlags.buildSignature(
            FeatureFlags.buildSignatureSource(fromSettings, uuid)
        )

        builder.c("User-Agent", FeatureFlags.userAgent())
            .c("Charset", "UTF-8")
            .c("Token-Authorization", FeatureFlags.authToken())
            .c("Manufacturer", FeatureFlags.manufacturer())
            .c("UUID", uuid)
            .c("Signature", signature)
            .apply {
                FeatureFlags.deviceToken()?.let {
                    c("Token-Device", it)
                }
            }
            .c("Platform", FeatureFlags.platform())
            .c("Chain", FeatureFlags.chain(fromSettings))
            .c("Branch", FeatureFlags.branch() ?: "0")
            .apply {
                FeatureFlags.city()?.let {
                    c("City", it)
                }
            }
            .c("Language", language)
            .c("Project", FeatureFlags.project())

        UserPrefs.getSessionId()?.let {
            builder.c("Session", it)
        }

        val branchIdKey = if (LocationPrefs.isDistrictMode()) "District" else "Pickup"
        val branchId = LocationPrefs.getSelectedBranch()?.id ?: 0
        if (branchId != 0) {
            builder.c(branchIdKey, branchId.toString())
        }

        FeatureFlags.accessToken()?.let {
            builder.c("Token-Access", it)
        }

        FeatureFlags.accountId()?.let { id ->
            builder.c("Account", id.toInt().toString())
        }

        return builder
    }

    override fun a(chain: z_2.a_2): h0_2 {
        val request = chain.c()
        return chain.e(
            buildHeaders(request).b()
        )
    }
}
