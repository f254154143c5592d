package app.command

import com.foodsoul.data.ws.response.BaseResponse
import java.io.IOException

/**
 * Интерфейс реализующий класс команды.
 *
 * @param <RESULT> - класс результата, который должна вернуть команда поcле
 * получения ответа
 */


interface Command<RESULT : BaseResponse<*>> {
    /**
     * The class the command's load() result is declared as; subclasses pass it through the
     * BaseCommand constructor.
     */
    val resultClass: Class<RESULT>
    /**
     * выполнить команду и вернуть ответ
     * сервера
     *
     * @return результат выполнения команды
     */
    @Throws(IOException::class)
    fun load(): RESULT

    /**
     * установить метку времени, передаваемую в запросе
     *
     * @param timestamp метка времени
     */
    fun setTimestamp(timestamp: Long)

    /*
    * Ключ команды
    * */
    fun getCacheKey(): String?


}
