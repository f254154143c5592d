package tracking

import android.app.Activity
import android.app.Application
import com.yandex.metrica.YandexMetrica

/** Reports the opening and the closing of each screen as events of their own. */
class AppMetricaExtraListener : AnalyticsListener {

    /**
     * Activates the same YandexMetrica that AppMetricaListener activates.
     */
    override fun initialize(application: Application) {
        YandexMetrica.activate(application)
    }

    /**
     * Both screen events carry the name under screen_name, so an opening and a closing pair up by
     * name.
     */
    override fun screenOpened(screenName: String, activity: Activity) {
        YandexMetrica.reportEvent("screen_open", mapOf("screen_name" to screenName))
    }

    override fun screenClosed(screenName: String, activity: Activity) {
        YandexMetrica.reportEvent("screen_close", mapOf("screen_name" to screenName))
    }
}
