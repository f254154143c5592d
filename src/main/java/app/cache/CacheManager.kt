package app.cache

import com.foodsoul.data.ws.response.BaseResponse

/**
 * Хранит последний ответ сервера по ключу команды.
 */
interface CacheManager {

    fun putCached(response: BaseResponse<*>, key: String)

    /**
     * Устаревший ответ ([valid] = false) не возвращается, пока не сохранен новый.
     */
    fun setValid(key: String, valid: Boolean)

    /**
     * Null when nothing is stored for [key]. [cls] is the type the stored response is read as.
     */
    fun <T> getCached(cls: Class<T>, key: String): T?

    fun clearAll()
}
