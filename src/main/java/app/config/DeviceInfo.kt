/*
 * Supplies the values sent in request headers and the screen-size flags. Each call reads prefs,
 * Build, the package name or AuthorizeService afresh, and nothing is cached here.
 */
package app.config

import android.os.Build
import android.provider.Settings
import app.authorize.AuthorizeService
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import com.foodsoul.domain.App
import java.security.MessageDigest
import java.util.UUID

/**
 * Сведения о приложении и устройстве, которые уходят на сервер в заголовках, и признаки экрана.
 */
object DeviceInfo {

    fun generateUuid(): String = UUID.randomUUID().toString()

    /**
     * Concatenates uuid, chain id and package name. For example, uuid "u", chain 12 and package
     * "a.b" give "u12a.b".
     */
    fun buildSignatureSource(fromSettings: Boolean, uuid: String): String = uuid + chain(fromSettings) + project()

    /**
     * SHA-256 digest as lowercase hex with two characters per byte, so always 64 characters.
     */
    fun buildSignature(source: String): String =
        MessageDigest.getInstance("SHA-256").digest(source.toByteArray()).joinToString("") { "%02x".format(it) }

    fun userAgent(): String = System.getProperty("http.agent") ?: "Android ${Build.VERSION.RELEASE}"

    /**
     * Hash of the package name alone, so it is the same on every install of this app.
     */
    fun authToken(): String = buildSignature(project())

    fun manufacturer(): String = Build.MANUFACTURER

    /**
     * An empty cached token is treated as absent.
     */
    fun deviceToken(): String? = SettingsPrefs.getCachedToken()?.takeIf { it.isNotEmpty() }

    fun platform(): String = "android"

    fun chain(fromSettings: Boolean): String = LocationPrefs.getChainId(fromSettings).toString()

    /**
     * 0 means nothing is chosen and yields null; branch 7 yields "7". city() follows the same
     * rule.
     */
    fun branch(): String? = LocationPrefs.getBranchId().takeIf { it != 0 }?.toString()

    fun city(): String? = LocationPrefs.getCityId().takeIf { it != 0 }?.toString()

    fun project(): String = App.context.packageName

    fun accessToken(): String? = AuthorizeService.accessKey?.accessToken

    fun accountId(): Int? = AuthorizeService.accessKey?.accountId

    fun androidId(): String? = Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Below 360dp is compact and 600dp or more is tablet; widths in between are neither.
     */
    fun isCompactMode(): Boolean = App.context.resources.configuration.smallestScreenWidthDp < 360

    fun isTabletEnabled(): Boolean = App.context.resources.configuration.smallestScreenWidthDp >= 600
}
