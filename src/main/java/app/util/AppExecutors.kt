package app.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Потоки для работы вне UI и возврата результата в главный поток
 */
class AppExecutors {

    /**
     * A single thread, so tasks run one at a time in the order they were submitted.
     */
    private val background: Executor = Executors.newSingleThreadExecutor()

    private val mainHandler = Handler(Looper.getMainLooper())

    fun background(): Executor = background

    /**
     * Always posts, so a task runs later even when called from the main thread.
     */
    fun mainThread(): Executor = Executor { mainHandler.post(it) }
}
