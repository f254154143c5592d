package app.network

import app.prefs.SettingsPrefs
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Only IllegalArgumentException is handled here. Other exceptions and error responses pass through
 * unchanged.
 */
class FallbackUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (e: IllegalArgumentException) {
            // A request that cannot be sent is replaced by a fresh one to the fallback address.
            val fallbackUrl = SettingsPrefs.getDefaultImage() ?: "https://google.com"
            // The replacement keeps none of the original method, headers or body.
            val newRequest = Request.Builder().url(fallbackUrl).build()
            chain.proceed(newRequest)
        }
    }
}
