package app.network

import app.prefs.SettingsPrefs
import pd.f0_2
import pd.h0_2
import pd.z_2

class FallbackUrlInterceptor : z_2 {
    override fun a(chain: z_2.a_2): h0_2 {
        return try {
            val url = chain.c()
            chain.e(url)
        } catch (e: IllegalArgumentException) {
            // A request that cannot be sent is replaced by a fresh one to the fallback address.
            val fallbackUrl = SettingsPrefs.getDefaultImage() ?: "https://google.com"
            val newRequest = f0_2.a_2().h(fallbackUrl).b()
            chain.e(newRequest)
        }
    }
}
