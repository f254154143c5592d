/*
 * Sends the push token to the server: register starts from the cached token, resolveToken fetches
 * one when none is cached, and a successful response caches the sent token.
 */
package app.push

import app.command.SendPushTokenCommand
import app.datasource.DataSource
import app.util.AppExecutors
import app.observer.CallbackObserver
import app.prefs.SettingsPrefs
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.ws.response.SendStaticResponse

class PushTokenRegistrar(private val foodSoulController: DataSource, private val appExecutors: AppExecutors) {
    /**
     * Guards against overlapping sends; it is set before the request and cleared by either
     * callback.
     */
    private var sending = false

    private fun sendPushToken(pushToken: String) {
        // A token that arrives while a request is in flight is dropped, not queued.
        if (sending) {
            return
        }
        sending = true
        val sendStaticRequestBody = SendPushTokenCommand(pushToken)
        val callbackObserver = CallbackObserver<SendStaticResponse>()
        callbackObserver.setOnError { throwable ->
            CrashlyticsManager.logThrowable(throwable)
            sending = false
        }
        callbackObserver.setOnSuccess { body ->
            if (body.isSuccess) {
                SettingsPrefs.setCachedToken(pushToken)
            }
            sending = false
        }
        foodSoulController.execute(sendStaticRequestBody, callbackObserver)
    }

    private fun resolveToken(oldPushToken: String?) {
        // Resolve the token in the background, then send it from the second executor
        appExecutors.background().execute {
            // A null or empty cached token falls back to fetching a new one.
            val regId = if (oldPushToken != null && !oldPushToken.isEmpty()) {
                oldPushToken
            } else {
                PushTokenProvider().fetchToken()
            }
            appExecutors.mainThread().execute { sendPushToken(regId) }
        }
    }

    fun register() {
        resolveToken(SettingsPrefs.getCachedToken())
    }
}
