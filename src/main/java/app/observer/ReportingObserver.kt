package app.observer

import app.report.ErrorReporter

/**
 * ReportingObserver is a class that extends [CallbackObserver] and provides reporting functionality.
 * It is generic in terms of the data type [T].
 *
 * The [ReportingObserver] class reports any errors that occur to the [ErrorReporter].
 *
 * @param T The type of data that the observer will deal with.
 */
class ReportingObserver<T> : CallbackObserver<T>() {
    private val reporter = ErrorReporter()

    /**
     * Called when an error occurs. It reports the error to the [ErrorReporter] and then
     * calls [CallbackObserver.onError].
     *
     * @param throwable The error that occurred.
     */
    override fun onError(throwable: Throwable) {
        reporter.report(throwable)

        super.onError(throwable)
    }
}
