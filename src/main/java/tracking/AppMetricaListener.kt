/*
 * Activates AppMetrica, forwards named events with their parameters to it, and resumes or pauses
 * the AppMetrica session as screens open and close. The screen name itself is not reported.
 */
package tracking

import android.app.Activity
import android.app.Application
import com.yandex.metrica.YandexMetrica
import events.AnalyticsEvent

class AppMetricaListener : AnalyticsListener {

    override fun initialize(application: Application) {
        YandexMetrica.activate(application)
    }

    override fun trackEvent(event: AnalyticsEvent) {
        YandexMetrica.reportEvent(event.name, event.params)
    }

    override fun screenOpened(screenName: String, activity: Activity) {
        YandexMetrica.resumeSession(activity)
    }

    override fun screenClosed(screenName: String, activity: Activity) {
        YandexMetrica.pauseSession(activity)
    }
}
