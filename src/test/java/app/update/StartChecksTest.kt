/*
 * Runs an activity's start checks against a local stub server fed from a JSON file and checks
 * their effects. The cached push token must reach the server, a newer app version must prompt an
 * update that opens the store page, and a forced update must leave a dialog that its single button
 * cannot close. The API address is passed through a system property, and the API cache is cleared
 * on start and on stop so that each test talks to its own server.
 */
package app.update

import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.network.ApiFactory
import app.prefs.SettingsPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.FoodSoul.KrasnodarNet.R
import shopcloud.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartChecksTest {

    private lateinit var server: StubServer

    private fun start(dataFile: File = File("stubs/shopcloud/shop.json")): AppCompatActivity {
        server = StubServer.start(dataFile = dataFile)
        System.setProperty(ApiFactory.API_URL, server.url)
        ApiFactory.clearCache()
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Polls for up to ten seconds, idling the main looper every 20 ms so that posted results are
     * delivered, then fails if the condition still does not hold.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(ApiFactory.API_URL)
        ApiFactory.clearCache()
    }

    @Test
    fun pushTokenReachesTheServer() {
        SettingsPrefs.setCachedToken("push-token-1")
        start().runStartChecks()

        waitFor { server.shop.pushTokens.containsValue("push-token-1") }
    }

    @Test
    fun oldVersionIsAskedToUpdateFromTheStore() {
        val data = File.createTempFile("shop", ".json").apply { deleteOnExit() }
        // Raises only appVersion, from 8.0.3 to 8.1.0, in the stub data.
        data.writeText(File("stubs/shopcloud/shop.json").readText().replace("\"appVersion\": \"8.0.3\"", "\"appVersion\": \"8.1.0\""))
        val activity = start(data)

        activity.runStartChecks()
        // Counts the dialogs already shown so that the wait looks for a new one.
        val shownAtStart = ShadowDialog.getShownDialogs().size
        waitFor { ShadowDialog.getShownDialogs().size > shownAtStart }
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dialogButtons).getChildAt(0).performClick()

        val store = shadowOf(activity).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.packageName, store.dataString)
    }

    @Test
    fun aForcedUpdateCannotBeHidden() {
        val data = File.createTempFile("shop", ".json").apply { deleteOnExit() }
        // Raises both 8.0.3 and the quoted 8.0.0 to 8.1.0 in the stub data.
        data.writeText(File("stubs/shopcloud/shop.json").readText().replace("8.0.3", "8.1.0").replace("\"8.0.0\"", "\"8.1.0\""))
        val activity = start(data)

        activity.runStartChecks()
        val shownAtStart = ShadowDialog.getShownDialogs().size
        waitFor { ShadowDialog.getShownDialogs().size > shownAtStart }
        val dialog = ShadowDialog.getLatestDialog()
        val buttons = dialog.findViewById<ViewGroup>(R.id.dialogButtons)
        // The forced update dialog has a single button, and clicking it leaves the dialog showing.
        assertEquals(1, buttons.childCount)
        buttons.getChildAt(0).performClick()
        assertTrue(dialog.isShowing)
    }
}
