package app.authorize

import app.network.ApiFactory
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import network.ErrorMapper

/**
 * Получает новый ключ доступа, когда сервер отвечает, что ключ неверен, и повторяет запросы, ждавшие его.
 * Поколение - номер получения ключа: запрос ставится в очередь и снимается с нее в своем поколении.
 */
class AuthorizeService {

    /**
     * Holds the refresh subscription; if it is not set, the subscription is not tracked.
     */
    private var listener: CompositeDisposable? = null
    private var generation = 0
    private var refreshing = false
    private val retryRequests = mutableMapOf<Int, RetryRequest>()

    fun setListener(listener: CompositeDisposable) {
        this.listener = listener
    }

    @Synchronized
    fun getGeneration(): Int = generation

    @Synchronized
    fun addRetryRequest(request: RetryRequest, generation: Int) {
        // A generation read before a refresh finished no longer matches. With generation 2, a
        // request that read 2 and arrives after the refresh moved it to 3 is dropped instead of
        // waiting for a refresh that already happened.
        if (generation == this.generation) retryRequests[request.requestId] = request
    }

    @Synchronized
    fun removeRetryRequest(requestId: Int, generation: Int) {
        if (generation == this.generation) retryRequests.remove(requestId)
    }

    @Synchronized
    fun startRetry() {
        // Only one refresh runs at a time; other callers rely on their already queued request.
        if (refreshing) return
        refreshing = true

        val disposable = Single
            .fromCallable {
                // Runs synchronously on the io thread; a null body throws and goes to the failure
                // branch.
                val response = ApiFactory.getApi().getAccessKey().execute().body()!!
                if (response.isError) throw ErrorMapper.map(response)
                // A successful answer with no data still counts as a key, with both fields null.
                response.data ?: AccessKey()
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { key ->
                    accessKey = key
                    // The key is stored before the callbacks run, so retried requests send it.
                    finishRetry().forEach { it.accessTokenSuccess(key) }
                },
                { error -> finishRetry().forEach { it.accessTokenFailure(error) } }
            )
        listener?.add(disposable)
    }

    @Synchronized
    private fun finishRetry(): List<RetryRequest> {
        refreshing = false
        // Bumping the generation turns away requests added with the old number. The callbacks then
        // run on the io thread, outside this lock.
        generation++
        return retryRequests.values.toList().also { retryRequests.clear() }
    }

    companion object {
        /**
         * Последний полученный ключ; его отправляет HeadersInterceptor.
         */
        @Volatile
        var accessKey: AccessKey? = null
            private set
    }
}
