package app.datasource

import app.command.Command
import app.observer.ResultObserver
import com.foodsoul.data.ws.response.BaseResponse

/**
 * Выполняет команды; ответ приходит наблюдателю в главном потоке.
 */
interface DataSource {

    /**
     * Запрос без сохраненного ответа.
     */
    fun <T : BaseResponse<*>> execute(command: Command<T>, observer: ResultObserver<in T>)

    /**
     * Запрос с сохраненным ответом: при [loadCache] сохраненный ответ отдается, если сервер
     * отвечает, что данные не изменились (или сразу, если наблюдатель isDisposed).
     */
    fun <T : BaseResponse<*>> load(command: Command<T>, observer: ResultObserver<in T>, loadCache: Boolean = true)
}
