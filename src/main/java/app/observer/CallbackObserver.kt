/*
 * Implements ResultObserver by forwarding each outcome to optional lambdas registered through
 * setters, after first notifying an attached ActionListener. onSuccess and onError call the
 * listener's onDismiss, then the matching lambda; cancel calls its onAction, then the dispose
 * lambda. Any null listener or lambda is skipped.
 */
package app.observer

import androidx.annotation.CallSuper
import app.sheet.ActionListener

open class CallbackObserver<T : Any?> : ResultObserver<T> {
    override var isDisposed = false

    override var isCancelled = false

    private var onError: ((error: Throwable) -> Unit)? = null

    private var onDispose: (() -> Unit)? = null

    private var onSuccess: ((result: T) -> Unit)? = null

    private var disposable: ActionListener? = null

    /**
     * Overrides must call super so the listener and dispose lambda still run.
     */
    @CallSuper
    override fun cancel() {
        disposable?.onAction()
        onDispose?.invoke()
    }

    fun getOnDispose() = onDispose

    fun getDisposed() = isDisposed

    fun getDisposable() = disposable

    fun setOnError(error: ((error: Throwable) -> Unit)?) {
        onError = error
    }

    fun setOnDispose(dispose: (() -> Unit)?) {
        onDispose = dispose
    }

    fun setOnSuccess(success: ((result: T) -> Unit)?) {
        onSuccess = success
    }

    fun setDisposable(disposable: ActionListener?) {
        this.disposable = disposable
    }

    @CallSuper
    override fun onError(throwable: Throwable) {
        disposable?.onDismiss()
        onError?.invoke(throwable)
    }

    @CallSuper
    override fun onSuccess(result: T) {
        disposable?.onDismiss()
        onSuccess?.invoke(result)
    }
}
