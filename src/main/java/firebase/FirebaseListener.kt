/*
 * Forwards analytics events and screen changes to Firebase Analytics once initialize has created
 * the instance. Before that, every call does nothing.
 */
package firebase

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import events.AnalyticsEvent
import tracking.AnalyticsListener

class FirebaseListener : AnalyticsListener {

    private var analytics: FirebaseAnalytics? = null

    override fun initialize(application: Application) {
        analytics = FirebaseAnalytics.getInstance(application)
    }

    override fun trackEvent(event: AnalyticsEvent) {
        val params = Bundle()
        // Each parameter is copied into the bundle as a string under its own key.
        event.params.forEach { (key, value) -> params.putString(key, value) }
        analytics?.logEvent(event.name, params)
    }

    override fun screenOpened(screenName: String, activity: Activity) {
        // Marks the current screen on the given activity. Passing null for the class lets Firebase
        // use its default screen class.
        analytics?.setCurrentScreen(activity, screenName, null)
    }
}
