package app.observer

import com.crashlytics.CrashlyticsManager

/**
 * ReportingObserver is a class that extends [CallbackObserver] and provides reporting functionality.
 * It is generic in terms of the data type [T].
 *
 * The [ReportingObserver] class reports any errors that occur to the [CrashlyticsManager].
 *
 * @param T The type of data that the observer will deal with.
 */
class ReportingObserver<T> : CallbackObserver<T>() {
    /**
     * Called when an error occurs. It reports the error to the [CrashlyticsManager] and then
     * calls [CallbackObserver.onError].
     *
     * @param throwable The error that occurred.
     */
    override fun onError(throwable: Throwable) {
        // Logged before super, so the report is made even if the onError callback throws.
        CrashlyticsManager.logThrowable(throwable)

        super.onError(throwable)
    }
}
