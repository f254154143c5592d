/*
 * Activates Facebook app events and keeps one logger. Custom events and screen openings both go
 * through that logger, so both are lost until initialize has run.
 */
package tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import events.AnalyticsEvent

class FacebookListener : AnalyticsListener {

    private var logger: AppEventsLogger? = null

    override fun initialize(application: Application) {
        AppEventsLogger.activateApp(application)
        logger = AppEventsLogger.newLogger(application)
    }

    override fun trackEvent(event: AnalyticsEvent) {
        val params = Bundle()
        // Each parameter is copied into the bundle as a string under the same key.
        event.params.forEach { (key, value) -> params.putString(key, value) }
        logger?.logEvent(event.name, params)
    }

    override fun screenOpened(screenName: String, activity: Activity) {
        val params = Bundle()
        params.putString("fb_content_type", screenName)
        logger?.logEvent("fb_mobile_content_view", params)
    }
}
