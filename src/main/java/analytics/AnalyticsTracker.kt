/*
 * Fans analytics calls out to a fixed set of listeners: the private constructor's init block
 * registers seven of them, and initialize, trackEvent, screenOpened and screenClosed pass each
 * call to every listener in registration order. The class implements AnalyticsListener itself, so
 * callers reach the whole set as one listener through getInstance.
 */
package analytics

import android.app.Activity
import android.app.Application
import com.crashlytics.CrashlyticsManager
import events.AnalyticsEvent
import firebase.FirebaseExtraListener
import firebase.FirebaseListener
import tracking.AnalyticsListener
import tracking.AppMetricaExtraListener
import tracking.AppMetricaListener
import tracking.AppsFlyerListener
import tracking.FacebookListener
import tracking.GoogleAnalyticsListener

class AnalyticsTracker private constructor() : AnalyticsListener {

    private val listeners = ArrayList<AnalyticsListener>();

    /**
     * A listener that throws during setup is logged to Crashlytics and skipped, so the listeners
     * after it still get initialized.
     */
    override fun initialize(application: Application) {
        listeners.forEach {
            try {
                it.initialize(application)
            } catch (e: Exception) {
                CrashlyticsManager.logThrowable(e)
            }
        }
    }

    /**
     * Runs after the listeners property is created, because Kotlin runs property initializers and
     * init blocks in declaration order.
     */
    init {
        listeners.add(FirebaseListener());
        listeners.add(FirebaseExtraListener());
        listeners.add(AppMetricaListener())
        listeners.add(AppMetricaExtraListener())
        listeners.add(AppsFlyerListener())
        listeners.add(GoogleAnalyticsListener())
        listeners.add(FacebookListener())
    }

    override fun trackEvent(event: AnalyticsEvent) {
        listeners.forEach { it.trackEvent(event) }
    }

    override fun screenOpened(screenName: String, activity: Activity) {
        listeners.forEach { it.screenOpened(screenName, activity) }
    }

    override fun screenClosed(screenName: String, activity: Activity) {
        listeners.forEach { it.screenClosed(screenName, activity) }
    }

    companion object {

        private var instance: AnalyticsTracker? = null;

        /**
         * Creates the tracker on the first call and returns that same object on every later call.
         */
        fun getInstance(): AnalyticsTracker {
            if (instance == null) {
                instance = AnalyticsTracker()
            }
            return instance!!;
        }

    }

}
