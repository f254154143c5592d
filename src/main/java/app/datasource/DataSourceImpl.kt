/*
 * Passes every command to RequestManager.executeRequest. The two methods differ only in the third
 * argument: execute always sends false, and load passes loadCache through.
 */
package app.datasource

import app.command.Command
import app.observer.ResultObserver
import com.foodsoul.data.ws.response.BaseResponse
import network.RequestManager

class DataSourceImpl(private val requestManager: RequestManager) : DataSource {

    override fun <T : BaseResponse<*>> execute(command: Command<T>, observer: ResultObserver<in T>) {
        requestManager.executeRequest(command, observer, false)
    }

    /**
     * Callers going through the DataSource type get loadCache = true unless they set it.
     */
    override fun <T : BaseResponse<*>> load(command: Command<T>, observer: ResultObserver<in T>, loadCache: Boolean) {
        requestManager.executeRequest(command, observer, loadCache)
    }
}
