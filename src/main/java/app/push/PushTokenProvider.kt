/*
 * Fetches the Firebase messaging token. It returns an empty string when Google Play services are
 * unavailable, when the token is null or empty, or when fetching throws, and failures are logged
 * to Crashlytics.
 */
package app.push

import android.content.Context
import androidx.annotation.WorkerThread
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging

class PushTokenProvider(private val context: Context = App.context) {

    private fun isPlayServicesAvailable(): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    //обязательно не в UI потоке
    @WorkerThread
    fun fetchToken(): String {
        var token: String = ""

        if (!isPlayServicesAvailable()) {
            return token
        }

        try {

            // Tasks.await blocks the calling thread until the token task completes. On the main
            // thread it throws, and the catch below turns that into an empty result.
            val result = Tasks.await(FirebaseMessaging.getInstance().token)
            if (!result.isNullOrEmpty()) {
                token = result
            }

            System.out.println("Firebase Push token: $token")
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        }

        return token
    }

}
