/*
 * Sends screen openings and closings to Firebase Analytics as "screen_open" and "screen_close"
 * events, each carrying the screen name.
 */
package firebase

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import tracking.AnalyticsListener

/** Reports the opening and the closing of each screen as events of their own. */
class FirebaseExtraListener : AnalyticsListener {

    /**
     * Stays null until initialize runs, so events logged before then are dropped by the safe call.
     */
    private var analytics: FirebaseAnalytics? = null

    override fun initialize(application: Application) {
        analytics = FirebaseAnalytics.getInstance(application)
    }

    override fun screenOpened(screenName: String, activity: Activity) {
        logScreen("screen_open", screenName)
    }

    override fun screenClosed(screenName: String, activity: Activity) {
        logScreen("screen_close", screenName)
    }

    /**
     * The bundle carries only screen_name, so the two events differ only by their event name.
     */
    private fun logScreen(eventName: String, screenName: String) {
        val params = Bundle()
        params.putString("screen_name", screenName)
        analytics?.logEvent(eventName, params)
    }
}
