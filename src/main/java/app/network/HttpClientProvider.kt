package app.network

import okhttp3.OkHttpClient

/**
 * Общий HTTP-клиент приложения; клиенты API строятся из него.
 */
object HttpClientProvider {

    /**
     * Built on first use and then reused, so callers share one connection pool.
     */
    private val sharedClient by lazy { OkHttpClient() }

    fun getClient(): OkHttpClient = sharedClient
}
