/*
 * Builds and caches two Retrofit ApiService instances for the shop API: one addressed by the zone
 * and one, for settings calls, by the zone label. Each build makes a fresh Gson with custom type
 * adapters and an OkHttp client derived from HttpClientProvider's client, with 60-second timeouts
 * and a HeadersInterceptor. The base URL comes from getBaseUrl. Services are created lazily under
 * a lock on this object and dropped together by clearCache, so the next get call rebuilds them
 * from current prefs. A system property can point both APIs, and other server URLs, at another
 * server.
 */
package app.network

import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.Image
import com.foodsoul.data.dto.about.AboutWorkTime
import com.foodsoul.data.dto.about.SocialNetwork
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.foods.DaysOfWeek
import com.foodsoul.data.dto.settings.FBSettings
import com.foodsoul.data.ws.serializers.AboutWorkTimeWeekSerializer
import com.foodsoul.data.ws.serializers.DateSerializer
import com.foodsoul.data.ws.serializers.DaysOfWeekSerializer
import com.foodsoul.data.ws.serializers.FBSettingsSerializer
import com.foodsoul.data.ws.serializers.FieldErrorSerializer
import com.foodsoul.data.ws.serializers.ImageSerializer
import com.foodsoul.data.ws.serializers.SocialNetworkSerializer
import com.foodsoul.data.ws.serializers.TimePeriodSerializer
import com.foodsoul.data.ws.serializers.WorkTimeWeekSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date
import java.util.concurrent.TimeUnit

object ApiFactory {

    /**
     * Системное свойство с базовым адресом API (например, http://127.0.0.1:8080/api/shop/v29/);
     * с ним приложение обращается к другому серверу.
     */
    const val API_URL = "foodsoul.api.url"

    /**
     * Volatile so a service stored inside the synchronized block is seen by threads that read it
     * without taking the lock.
     */
    @Volatile
    private var cachedApi: ApiService? = null
    @Volatile
    private var cachedSettingsApi: ApiService? = null

    /**
     * A built service keeps the base URL it was created with, so this must run after the zone, the
     * test-server flag or the API_URL property changes.
     */
    fun clearCache() {
        cachedApi = null
        cachedSettingsApi = null
    }

    /**
     * Double-checked locking: the fast path returns the cached service, and the second check under
     * the lock lets only one of two racing first callers build it.
     */
    fun getApi(): ApiService = cachedApi ?: synchronized(this) {
        cachedApi ?: buildRetrofit(false).create(ApiService::class.java).also { cachedApi = it }
    }

    /**
     * Same scheme as getApi, but built with fromSettings true, which selects the zone label for
     * the URL and the settings variant of the headers.
     */
    fun getSettingsApi(): ApiService = cachedSettingsApi ?: synchronized(this) {
        cachedSettingsApi ?: buildRetrofit(true).create(ApiService::class.java).also { cachedSettingsApi = it }
    }

    /**
     * Public, and each call returns a new Gson with the same adapters, so other code can parse
     * JSON the same way the API does.
     */
    fun buildGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(WorkTime::class.java, WorkTimeWeekSerializer())
            .registerTypeAdapter(TimePeriod::class.java, TimePeriodSerializer())
            .registerTypeAdapter(AboutWorkTime::class.java, AboutWorkTimeWeekSerializer())
            .registerTypeAdapter(SocialNetwork::class.java, SocialNetworkSerializer())
            .registerTypeAdapter(Image::class.java, ImageSerializer())
            .registerTypeAdapter(Date::class.java, DateSerializer())
            .registerTypeAdapter(FBSettings::class.java, FBSettingsSerializer())
            .registerTypeAdapter(FieldError::class.java, FieldErrorSerializer())
            .registerTypeAdapter(DaysOfWeek::class.java, DaysOfWeekSerializer())
            .create()
    }

    private fun buildRetrofit(fromSettings: Boolean): Retrofit {
        val builder = Retrofit.Builder()
            .addConverterFactory(
                GsonConverterFactory
                    .create(
                        buildGson()
                    )
            )

        // The zone string becomes the first host label of the base URL in getBaseUrl.
        val zone = if (fromSettings) LocationPrefs.getZoneLabel() else LocationPrefs.getZone()

        builder
            .baseUrl(getBaseUrl(zone))
            .client(
                buildClient(fromSettings)
            )

        return builder.build()
    }

    /**
     * newBuilder derives from the provider's client, so existing interceptors and settings carry
     * over and only the timeouts and the header interceptor are added.
     */
    private fun buildClient(fromSettings: Boolean): OkHttpClient {
        return HttpClientProvider
            .getClient()
            .newBuilder()
            .connectTimeout(60000L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
            .addInterceptor(
                HeadersInterceptor(fromSettings)
            )
            .build()
    }

    /**
     * Базовый адрес API зоны: значение системного свойства [API_URL], если оно задано, иначе сервер магазина.
     */
    fun getBaseUrl(zone: String): String = System.getProperty(API_URL)
        ?: if (SettingsPrefs.isTestServer)
            /**
             * The property wins even when the test-server flag is set; otherwise the flag only
             * picks between the two host suffixes, with the zone as subdomain.
             */
            String.format("https://%1\$s.shopcloud-dev.example/api/shop/v29/", zone)
        else
            String.format("https://%1\$s.shopcloud.example/api/shop/v29/", zone)

    /**
     * [url] другого адреса сервера (страница документов, изображение капчи), перенесенный на сервер
     * из [API_URL], если оно задано.
     */
    fun getServerUrl(url: String): String {
        // With the property unset, the URL is returned untouched; a malformed property or url
        // makes HttpUrl.get throw IllegalArgumentException.
        val server = System.getProperty(API_URL)?.let { HttpUrl.get(it) } ?: return url
        val source = HttpUrl.get(url)
        return server.newBuilder()
            .encodedPath(source.encodedPath())
            .encodedQuery(source.encodedQuery())
            .build()
            .toString()
    }
}
