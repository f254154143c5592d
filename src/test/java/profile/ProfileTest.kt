/*
 * Checks sign-in by phone code and the profile and bonuses screens against the fake shop server.
 * The same file holds top-level `AppRun` helpers shared with the checkout tests. `freshAppRun` and
 * `finish` bracket a run with cleared prefs. `enter` and `press` act on a view by id, and `signIn`
 * takes the user as far as the code step. The tests then enter the code the server recorded for
 * `PHONE`.
 */
package profile

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.login.AuthCodeFragment
import app.login.LoginFragment
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import bonuses.BonusesFragment
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.branch.BranchDataHolder
import ru.FoodSoul.KrasnodarNet.R
import start.AppRun

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Built with the prefs already cleared, so each test starts as on a first launch.
     */
    private val app = freshAppRun()

    @After
    fun stop() = app.finish()

    private fun enter(id: Int, text: String) = app.enter(id, text)

    private fun press(id: Int) = app.press(id)

    @Test
    fun signsInByPhoneAndReturnsToTheSection() {
        app.signIn()
        assertTrue(app.activity.currentFragment() is AuthCodeFragment)
        val code = checkNotNull(app.server.shop.codeSentTo(PHONE))
        // Each digit is moved up by one modulo 10, so every digit differs from the real code; for
        // example, "1239" becomes "2340".
        enter(R.id.authCode, code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        press(R.id.authButton)
        // A wrong code shows an error and leaves the user signed out.
        assertTrue("Неверный код" in app.texts())
        enter(R.id.authCode, code)
        press(R.id.authButton)
        assertTrue(UserPrefs.hasSession())
        // A right code stores the session and returns to the profile section, showing the name
        // given during sign-in.
        assertTrue(app.activity.currentFragment() is UserFragment)
        assertEquals("Анна", app.activity.findViewById<EditText>(R.id.userName).text.toString())
    }

    @Test
    fun profileChangeReachesTheServerAndBonusesAreListed() {
        app.signIn()
        enter(R.id.authCode, checkNotNull(app.server.shop.codeSentTo(PHONE)))
        press(R.id.authButton)
        enter(R.id.userName, "Анна Петрова")
        // Saving must send the new name to the server, where the client record for `PHONE` is read
        // back.
        press(R.id.userSave)
        assertEquals("Анна Петрова", app.server.shop.clientOf(PHONE)?.name)

        app.openSection(MenuTypeItem.BONUSES)
        assertTrue(app.activity.currentFragment() is BonusesFragment)
        // The bonuses list shows the one entry the fake server holds for this client.
        assertEquals(1, app.activity.findViewById<RecyclerView>(R.id.bonusesList).adapter?.itemCount)
    }

}

/**
 * The phone number used to sign in, and to look up the code and client record on the fake server.
 */
const val PHONE = "9181234567"

/**
 * Only sets the text; unlike `press`, it does not idle the app.
 */
fun AppRun.enter(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

/**
 * Clicks, then idles, so the screen that follows is in place before the next step.
 */
fun AppRun.press(id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
}

/** The app as on a first start: the prefs objects outlive a test, so what the last one chose is dropped first */
fun freshAppRun(): AppRun {
    // Clears the prefs before `AppRun` is built, since the app reads them as it starts.
    clearPrefs()
    return AppRun()
}

fun AppRun.finish() {
    // Stops first so the app cannot save prefs again after they are cleared.
    stop()
    clearPrefs()
}

/**
 * Clears the session as well as the user and location prefs. Settings prefs are left as they are.
 */
private fun clearPrefs() {
    UserPrefs.clearSession()
    UserPrefs.clear()
    LocationPrefs.clear()
}

/** Chooses the city, opens the profile and asks for the code as the user does: number, captcha, name; ends on the code step */
fun AppRun.signIn() {
    tap("Краснодар")
    // The profile needs the branch data, so the wait follows the city choice.
    idle { BranchDataHolder.getBranchData() != null }
    openSection(MenuTypeItem.PROFILE)
    assertTrue(activity.currentFragment() is LoginFragment)
    enter(R.id.loginPhone, PHONE)
    press(R.id.loginButton)
    // The captcha answer is taken from the fake server for this install's UUID; `!!` fails if the
    // UUID is not set.
    enter(R.id.loginCaptchaText, server.shop.captchaFor(SettingsPrefs.applicationUUID!!))
    press(R.id.loginButton)
    enter(R.id.authName, "Анна")
    // The first press on `authButton` submits the name and leads to the code step.
    press(R.id.authButton)
}
