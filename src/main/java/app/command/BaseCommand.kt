package app.command

import app.network.ApiFactory
import app.network.ApiService
import app.prefs.LocationPrefs
import com.foodsoul.data.ws.response.BaseResponse
import java.util.Locale

/**
 * Абстрактный класс команды.
 * Все команды должны наследоваться от этого класса.
 * Необходимо обязательно передавать в конструктор класс результата команды от URL
 * Они должны наследоваться от BaseResponse
 * @param <T> результат команды от URL
 */

abstract class BaseCommand<T : BaseResponse<*>>(
    override val resultClass: Class<T>,
    private var timestamp: Long = 0
) : Command<T> {

    /**
     * Zero until setTimestamp is called; subclasses send this value as the "timestamp" field.
     */
    fun getTimestamp(): Long {
        return timestamp
    }

    override fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    /**
     * The default is null; subclasses override it to supply their own key.
     */
    override fun getCacheKey(): String? {
        return null
    }

    protected fun getApiService(): ApiService {
        return ApiFactory.getApi()
    }

    protected fun getSecondaryApiService(): ApiService {
        return ApiFactory.getSettingsApi()
    }

    protected fun getBranchId() = LocationPrefs.getBranchId()
    protected fun getCityId() = LocationPrefs.getCityId()
    /**
     * Read fresh on every call, so the key follows locale or location changes. Example: chain 5,
     * language "ru", city 7 gives "_chainId_5_language_ru_cityId_7".
     */
    protected fun getScopeKey() = "_chainId_${LocationPrefs.getChainId()}_language_${Locale.getDefault().language}_cityId_${LocationPrefs.getCityId()}"

}
