/*
 * Reports activity start and stop to Google Analytics as screens open and close. It ignores the
 * screen name and custom events, and it does nothing before initialize.
 */
package tracking

import android.app.Activity
import android.app.Application
import com.google.android.gms.analytics.GoogleAnalytics

class GoogleAnalyticsListener : AnalyticsListener {

    private var analytics: GoogleAnalytics? = null

    override fun initialize(application: Application) {
        analytics = GoogleAnalytics.getInstance(application)
    }

    override fun screenOpened(screenName: String, activity: Activity) {
        analytics?.reportActivityStart(activity)
    }

    override fun screenClosed(screenName: String, activity: Activity) {
        analytics?.reportActivityStop(activity)
    }
}
