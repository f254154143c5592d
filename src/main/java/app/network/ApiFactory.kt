package app.network

import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import ae.b0_2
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
import pd.c0_2
import java.util.Date
import java.util.concurrent.TimeUnit

object ApiFactory {

    private var cachedApi: ApiService? = null
    private var cachedSettingsApi: ApiService? = null

    fun clearCache() {
        cachedApi = null
        cachedSettingsApi = null
    }

    fun getApi(): ApiService = cachedApi ?: synchronized(this) {
        cachedApi ?: buildRetrofit(false).b(ApiService::class.java).also { cachedApi = it }
    }

    fun getSettingsApi(): ApiService = cachedSettingsApi ?: synchronized(this) {
        cachedSettingsApi ?: buildRetrofit(true).b(ApiService::class.java).also { cachedSettingsApi = it }
    }

    fun buildGson(): da.e_2 {
        return da
            .f_2()
            .c(WorkTime::class.java, WorkTimeWeekSerializer())
            .c(TimePeriod::class.java, TimePeriodSerializer())
            .c(AboutWorkTime::class.java, AboutWorkTimeWeekSerializer())
            .c(SocialNetwork::class.java, SocialNetworkSerializer())
            .c(Image::class.java, ImageSerializer())
            .c(Date::class.java, DateSerializer())
            .c(FBSettings::class.java, FBSettingsSerializer())
            .c(FieldError::class.java, FieldErrorSerializer())
            .c(DaysOfWeek::class.java, DaysOfWeekSerializer())
            .b()
    }

    private fun buildRetrofit(fromSettings: Boolean): b0_2 {
        val builder = b0_2
            .b_2()
            .a(
                be.a_2
                    .f(
                        buildGson()
                    )
            )

        val zone = if (fromSettings) LocationPrefs.getZoneLabel() else LocationPrefs.getZone()
        val baseUrl = if (SettingsPrefs.isKey34Enabled())
            String.format("https://%1\$s.shopcloud-dev.example/api/shop/v29/", zone)
        else
            String.format("https://%1\$s.shopcloud.example/api/shop/v29/", zone)

        builder
            .b(baseUrl)
            .f(
                buildClient(fromSettings)
            )

        return builder.d()
    }

    private fun buildClient(fromSettings: Boolean): c0_2 {
        return HttpClientProvider
            .getClient()
            .w()
            .d(60000L, TimeUnit.MILLISECONDS)
            .f(60000L, TimeUnit.MILLISECONDS)
            .b(
                HeadersInterceptor(fromSettings)
            )
            .c()
    }
}
