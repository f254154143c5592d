/*
 * Runs the start checks from an Activity. It shows the policy dialog when the policy has not been
 * accepted, then sends the version and settings requests through the app's data source, registers
 * the push token and syncs time. The settings request's observer has no callbacks attached here.
 */
package app.update

import android.app.Activity
import app.command.SettingsCommand
import app.command.VersionAppCommand
import app.config.TimeSync
import app.dialog.AppUpdateDialog
import app.dialog.PolicyDialog
import app.util.AppExecutors
import app.observer.CallbackObserver
import app.prefs.PolicyPrefs
import app.push.PushTokenRegistrar
import app.util.getAppComponent
import app.util.getStringOrEmpty
import com.foodsoul.data.ws.response.SettingsResponse
import com.foodsoul.data.ws.response.VersionAppResponse
import ru.FoodSoul.KrasnodarNet.R

/**
 * Проверки при запуске: согласие с политикой конфиденциальности, устаревшая версия приложения, настройки магазина,
 * регистрация push-токена на сервере и разница со временем сервера
 */
fun Activity.runStartChecks() {
    val dataSource = getAppComponent().dataSource()

    if (!PolicyPrefs.isPolicyAccepted) {
        PolicyDialog(this, getStringOrEmpty(R.string.politic_privacy_message), false).show()
    }

    val observer = CallbackObserver<VersionAppResponse>()
    observer.setOnSuccess { response ->
        val version = response.data
        // The update dialog needs a non-null payload that asks for an update and an activity that
        // is not finishing; the force flag decides how the dialog behaves.
        if (version != null && version.update && !isFinishing) {
            AppUpdateDialog(this, R.string.app_update_message, version.force).show()
        }
    }
    dataSource.execute(VersionAppCommand(), observer)
    dataSource.execute(SettingsCommand(), CallbackObserver<SettingsResponse>())

    PushTokenRegistrar(dataSource, AppExecutors()).register()
    TimeSync.sync()
}
