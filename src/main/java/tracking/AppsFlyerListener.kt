/*
 * Starts AppsFlyer and keeps the application so that later events can be logged against it. Screen
 * openings are logged as content views named by the screen, and screen closings are not reported.
 */
package tracking

import android.app.Activity
import android.app.Application
import com.appsflyer.AppsFlyerLib
import events.AnalyticsEvent

class AppsFlyerListener : AnalyticsListener {

    private var application: Application? = null

    override fun initialize(application: Application) {
        this.application = application
        AppsFlyerLib.getInstance().start(application)
    }

    override fun trackEvent(event: AnalyticsEvent) {
        // Events that arrive before initialize are dropped, because application is still null.
        AppsFlyerLib.getInstance().logEvent(application ?: return, event.name, event.params)
    }

    override fun screenOpened(screenName: String, activity: Activity) {
        AppsFlyerLib.getInstance().logEvent(activity, "af_content_view", mapOf("af_content" to screenName))
    }
}
