package app.config

import app.command.TimeCommand
import app.datasource.DataSource
import app.datasource.DataSourceImpl
import app.observer.CallbackObserver
import app.prefs.LocationPrefs
import app.storage.Store
import app.storage.StoreImpl
import com.foodsoul.data.ws.response.TimeResponse
import com.foodsoul.domain.App
import network.RequestManager

/**
 * Между временем устройства и временем сервера может быть расхождение.
 * Объект запрашивает эту разницу у сервера и сохраняет ее в [timeDifference].
 */
object TimeSync {

    private val app = App.getInstance()
    private val store: Store = StoreImpl(app)

    private val syncer: DataSource = DataSourceImpl(
        RequestManager(store, null),
    )

    private var syncing = false
    private set

    /**
     * Разница между временем устройства и временем сервера, полученная от сервера.
     */
    var timeDifference: Long = 0
        private set

    fun sync() {
        // No sync happens until a city has been chosen.
        if (LocationPrefs.getSelectedCity() == null) return
        // Only one request runs at a time. A call made during a sync is dropped, not queued.
        if (syncing) return

        syncing = true

        val command = TimeCommand()
        val observer = CallbackObserver<TimeResponse>()
        observer.setOnSuccess {
            syncing = false
            // A response without data resets the difference to 0.
            timeDifference = it.data?.differenceInTime ?: 0L
        }
        observer.setOnError {
            // On error the previous difference is kept.
            syncing = false
        }

        syncer.execute(command, observer)
    }
}
