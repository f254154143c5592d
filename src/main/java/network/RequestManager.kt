/*
 * Runs commands on the IO scheduler and delivers results to a ResultObserver on the Android main
 * thread, after first cancelling that observer. For ordinary commands, fetchAndEmit can read a
 * cached response first, then calls command.load, stores fresh successful answers in CacheManager
 * and maps error answers through ErrorMapper. A WrongAccessKeyException is handed to the
 * AuthorizeService as a retry that runs executeRequest again once a token is obtained. Every
 * subscription goes into one CompositeDisposable that is also given to the AuthorizeService, so
 * clearDisposables disposes all pending requests.
 */
package network

import android.annotation.SuppressLint
import app.authorize.AuthorizeService
import app.authorize.RetryRequest
import app.cache.CacheManager
import app.command.Command
import app.command.ForeignCommand
import app.observer.ResultObserver
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.ForeignResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.WrongAccessKeyException
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random

class RequestManager(
    private val cacheManager: CacheManager,
    private val authorizeService: AuthorizeService?,
) {

    private val authListener = CompositeDisposable()

    init {
        authorizeService?.setListener(authListener)
    }

    /**
     * Only answers that are neither served from cache nor errors are stored, and only when the
     * command has a cache key.
     */
    private fun <T : BaseResponse<*>> cacheResponse(answerNetwork: T, command: Command<T>) {
        if (!answerNetwork.isCache && !answerNetwork.isError) {
            command.getCacheKey()?.let {
                cacheManager.putCached(answerNetwork, it)
            }
        }
    }

    @Throws(Exception::class)
    private fun <T : BaseResponse<*>> fetchAndEmit(
        command: Command<T>,
        callback: ResultObserver<in T>?,
        loadCache: Boolean,
        emitter: ObservableEmitter<T>,
    ) {
        // The timestamp reaches load as 0 unless a cached response is found, in which case it
        // carries that response's timestamp.
        command.setTimestamp(0L)

        val cacheKey = command.getCacheKey()

        // A cancelled callback with a non-empty key marks that cache entry valid again.
        if (callback != null && callback.isCancelled && !cacheKey.isNullOrEmpty()) {
            cacheManager.setValid(cacheKey, true)
        }

        var responseCache: T? = null
        if (cacheKey != null && loadCache) {
            // Any failure while reading the cache is swallowed and treated as having no cached
            // response.
            try {
                val resultClass: Class<T> = command.resultClass
                responseCache = cacheManager.getCached(resultClass, cacheKey)
            } catch (e: Exception) {
                // ничего не происходит
            }
        }

        val isDisposed = callback?.isDisposed ?: false
        val responseNew: T

        // With a disposed callback the cached copy is emitted before loading; otherwise it is
        // emitted only further down, when the server answer is marked isCache.
        if (responseCache != null) {
            if (isDisposed) emitter.onNext(responseCache)
            command.setTimestamp(responseCache.getTimestampLong())
        }

        if (!loadCache) command.setTimestamp(0L)

        // Any exception from load is printed and reported as NoInternetException after a 150 ms
        // pause, and nothing is cached.
        try {
            responseNew = command.load()
        } catch (err: Exception) {
            println("AsyncManager: $err")
            Thread.sleep(150)
            emitter.onError(NoInternetException())
            return
        }

        cacheResponse(responseNew, command)

        if (responseNew.isCache) {
            if (responseCache != null && !isDisposed) emitter.onNext(responseCache)
        } else if (responseNew.isError) {
            val error = ErrorMapper.map(responseNew)
            // The retry is keyed by a random id and the current authorizer generation. On success
            // the whole command runs again through executeRequest with the same callback, so this
            // emitter gets no value; on failure it receives the mapped error.
            if (error is WrongAccessKeyException && authorizeService != null) {
                val requestId = Random.nextInt()
                val generation = authorizeService.getGeneration()
                val retryRequest = RetryRequest(requestId,
                    accessTokenSuccess = { _ ->
                        executeRequest(command, callback, loadCache)
                        authorizeService.removeRetryRequest(requestId, generation)
                    },
                    accessTokenFailure = { _ ->
                        authorizeService.removeRetryRequest(requestId, generation)
                        emitter.onError(error)
                    }
                )
                authorizeService.addRetryRequest(retryRequest, generation)
                authorizeService.startRetry()
            } else {
                emitter.onError(error)
            }
        } else {
            emitter.onNext(responseNew)
        }
    }

    private fun <T : ForeignResponse<*>> fetchForeignAndEmit(command: ForeignCommand<T>, emitter: ObservableEmitter<T>) {
        val response: T

        try {
            response = command.load()
        } catch (err: Exception) {
            println("AsyncManager: $err")
            Thread.sleep(150)
            emitter.onError(NoInternetException())
            return
        }

        emitter.onNext(response)
    }

    fun clearDisposables() {
        authListener.clear()
    }

    @SuppressLint("CheckResult")
    fun <T : BaseResponse<*>> executeRequest(
        command: Command<T>, callback: ResultObserver<in T>?, loadCache: Boolean = true,

        ) {
        callback?.cancel()

        val observable: Observable<T> = Observable.create<T> { emitter ->
            fetchAndEmit(
                command,
                callback,
                loadCache,
                emitter
            )
        }

        // The result of subscribe is dropped, which is why the lint check is suppressed; the
        // disposable is still tracked in authListener through doOnSubscribe.
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> authListener.add(disposable) }
            .subscribe(
                { response -> callback?.onSuccess(response) },
                { th -> callback?.onError(th) }
            )
    }

    @SuppressLint("CheckResult")
    fun <T : ForeignResponse<*>> executeForeignRequest(command: ForeignCommand<T>, callback: ResultObserver<in T>?) {
        callback?.cancel()

        // Foreign commands skip the cache, timestamps and the access-key retry: a result is
        // emitted as is, and a thrown exception becomes NoInternetException.
        val observable: Observable<T> = Observable.create<T> { emitter -> fetchForeignAndEmit(command, emitter) }

        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> authListener.add(disposable) }
            .subscribe(
                { response -> callback?.onSuccess(response) },
                { th -> callback?.onError(th) }
            )
    }

    fun clearAllCache() = cacheManager.clearAll()

    /**
     * The entry is only flagged invalid, not deleted, on an IO thread, and the caller does not
     * wait for this to finish.
     */
    fun clearCache(cacheKey: String) {
        Completable
            .fromAction { cacheManager.setValid(cacheKey, false) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }
}
