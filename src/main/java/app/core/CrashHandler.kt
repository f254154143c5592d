package app.core

import android.app.Application
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.feature.main.activity.MainActivity
import kotlin.system.exitProcess

internal class CrashHandler(
    private val application: Application
) : Thread.UncaughtExceptionHandler {
    // previous handler, which receives every crash not matched by restartMarkers
    private val defaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()
    // crashes whose message mentions one of these are logged and the app is restarted
    private val restartMarkers = listOf(
        "v4.provider.FontsContractCompat", "com.yandex.metrica"
    )

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        throwable.printStackTrace()

        val message = throwable.message ?: ""
        // A null message becomes empty and matches no marker, so it goes to the previous handler.
        if (restartMarkers.any(message::contains)) {
            CrashlyticsManager.logThrowable(throwable)
            MainActivity.start(application)
            // Ends this process after the restart request. Exit code 2 marks it as abnormal.
            exitProcess(2)
        } else {
            // With no previous handler, nothing further happens after the stack trace is printed.
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
