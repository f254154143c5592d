package location

import app.menu.ui.MenuFragment
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import android.os.Looper
import android.view.ViewGroup
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.FoodSoul.KrasnodarNet.R
import start.AppRun

@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {

    private val app = AppRun()

    @After
    fun stop() = app.stop()

    @Test
    fun cityChosenOnFirstStartIsSavedAndTheMenuOpens() {
        app.tap("Краснодар")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val buttons = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dialogButtons)
        buttons.getChildAt(0).performClick()
        app.idle { app.activity.currentFragment() is MenuFragment }
        println("Screen: " + app.activity.currentFragment()?.javaClass?.simpleName)
        app.texts().forEach(::println)

        assertTrue(app.activity.currentFragment() is MenuFragment)
        assertEquals("Краснодар", LocationPrefs.getSelectedCity()?.name)
        assertEquals(LocationPrefs.getSelectedCity()?.id, app.server.shop.cities[SettingsPrefs.applicationUUID])
    }
}
