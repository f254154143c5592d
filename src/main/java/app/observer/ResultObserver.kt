/*
 * Contract for delivering a success or error result, cancelling, and reporting state.
 */
package app.observer

interface ResultObserver<T> {
    fun cancel()

    fun onError(throwable: Throwable)

    fun onSuccess(result: T)

    val isDisposed: Boolean

    val isCancelled: Boolean
}
