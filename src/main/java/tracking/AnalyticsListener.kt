package tracking

import android.app.Activity
import android.app.Application
import events.AnalyticsEvent

/** One analytics service; a service that has no use for a call leaves it as it is here. */
interface AnalyticsListener {

    /**
     * This is the only call every service must implement itself.
     */
    fun initialize(application: Application)

    fun trackEvent(event: AnalyticsEvent) {}

    fun screenOpened(screenName: String, activity: Activity) {}

    fun screenClosed(screenName: String, activity: Activity) {}
}
