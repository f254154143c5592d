/*
 * Opens one screen through the shared tracker and checks in the Robolectric log that each
 * analytics service recorded it in its own way: a screen view, a resumed session, a content view
 * event or an activity start. Log messages are matched by prefix under each service's tag.
 */
package analytics

import android.app.Activity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {

    @Test
    fun screenOpeningReachesEveryAnalyticsService() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Clears the logs written during activity setup, so that only the screen opening is
        // checked.
        ShadowLog.clear()

        AnalyticsTracker.getInstance().screenOpened("About", activity)

        assertLogged("FirebaseAnalytics", "screen About")
        assertLogged("FirebaseAnalytics", "event screen_open")
        assertLogged("AppMetrica", "resume session")
        assertLogged("AppMetrica", "event screen_open")
        assertLogged("AppsFlyer", "event af_content_view {af_content=About}")
        assertLogged("GoogleAnalytics", "activity start")
        assertLogged("FacebookAppEvents", "event fb_mobile_content_view")
    }

    private fun assertLogged(tag: String, message: String) {
        val messages = ShadowLog.getLogsForTag(tag).map { it.msg }
        assertTrue("$tag: $messages", messages.any { it.startsWith(message) })
    }
}
