/*
 * Drives the app's screens end to end under Robolectric. Each test builds a fresh AppRun, which is
 * a local server plus a started MainActivity, and stop tears it down. Tests reach a screen through
 * the first-start city choice and the side menu, then act on views by clicks, typed text and
 * simulated activity results. They wait for the server's answer in idle rounds and then assert on
 * the texts shown or on what the server recorded. Preferences are cleared before the app is built
 * and again after it stops, so one test's session or city never reaches the next.
 */
package screens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import app.candidate.NewCandidateFragment
import app.locations.LocationsFragment
import app.menu.ui.MenuFragment
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import chat.ChatFragments
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.push.PushType
import helper.PhotoPicker
import java.io.File
import java.time.Duration
import notification.NotificationHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import presentation.notifications.NotificationsFragment
import ru.FoodSoul.KrasnodarNet.R
import start.AppRun

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own AppRun.
     * clearPrefs runs first, so the activity starts with nothing saved.
     */
    private val app = run { clearPrefs(); AppRun() }

    @After
    fun stop() {
        // Prefs are cleared only after the activity is destroyed and the server stopped, so
        // whatever that teardown leaves in them is gone too.
        app.stop()
        clearPrefs()
    }

    /** The prefs objects outlive a test: the app starts as on a first start and leaves nothing chosen */
    private fun clearPrefs() {
        UserPrefs.clearSession()
        UserPrefs.clear()
        LocationPrefs.clear()
    }

    /** The first start's city choice, as the user makes it: the city, then the saved-location notice */
    private fun chooseCity() {
        // Returns without acting when the first screen is not the city list, and the test goes on
        // from whatever screen is shown.
        if (app.activity.currentFragment() !is LocationsFragment) return
        app.tap("Краснодар")
        // Half a second of main-looper time lets the notice dialog appear before dialogButtons
        // reads the latest dialog and its first button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        dialogButtons().getChildAt(0).performClick()
        app.idle { app.activity.currentFragment() is MenuFragment }
    }

    /** Waits for the server's answer a few idle rounds at most */
    private fun waitFor(condition: () -> Boolean) {
        // Each round calls idle with the condition, which returns as soon as the condition holds
        // or after 10 s. Six rounds bound the wait to about a minute. A timeout fails nothing
        // here; the assertion that follows reports it.
        repeat(6) { if (!condition()) app.idle(condition) }
    }

    /**
     * Reads the button row of the most recently shown dialog, so call it only after that dialog
     * has appeared.
     */
    private fun dialogButtons(): ViewGroup = ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtons)

    /**
     * Walks depth-first in child order. A hidden view drops its whole subtree, and a matching view
     * is returned without searching inside it. fillApplication relies on this order when it takes
     * the first two shown EditTexts as name and phone.
     */
    private fun <T : View> shown(root: View, type: Class<T>): List<T> = when {
        !root.isShown -> emptyList()
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { shown(root.getChildAt(it), type) }
        else -> emptyList()
    }

    /** Types into a field of the sign-in and presses its button */
    private fun enter(field: Int, text: String, button: Int = if (field == R.id.authName) R.id.authButton else R.id.loginButton) {
        app.activity.findViewById<EditText>(field).setText(text)
        app.activity.findViewById<View>(button).performClick()
        app.idle()
    }

    /**
     * A missing id fails with a NullPointerException rather than an assertion message.
     */
    private fun text(id: Int) = app.activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aboutShowsTheRestaurantWithTheBranchPhoneAndHours() {
        chooseCity()
        app.openSection(MenuTypeItem.ABOUT)
        assertTrue(text(R.id.about_description).startsWith("Готовим пиццу в дровяной печи"))
        assertEquals("+7 (861) 200-00-01", text(R.id.about_phone))
        // The first argument is the failure message, so a mismatch prints the whole work-time
        // text.
        assertTrue(text(R.id.about_work_time), text(R.id.about_work_time).contains("10:00 - 23:00"))
    }

    @Test
    fun salesShowTheBranchInformingOffers() {
        chooseCity()
        app.openSection(MenuTypeItem.SALES)
        waitFor { "Бесплатная доставка от 1500 ₽" in app.texts() }
        assertTrue(app.texts().toString(), "Бесплатная доставка от 1500 ₽" in app.texts())
    }

    @Test
    fun notificationsAreShownPageByPageAndRefreshed() {
        // No chooseCity here: the menu is opened from whichever screen the first start shows.
        app.openSection(MenuTypeItem.NOTIFICATIONS)
        val list = app.activity.findViewById<RecyclerView>(R.id.list_notification)
        // The first page holds 10 items. Scrolling to position 9, the last of them, must bring the
        // server's next page, which makes 12.
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollToPosition(9)
        waitFor { list.adapter!!.itemCount == 12 }
        assertEquals(12, list.adapter!!.itemCount)

        val refresh = app.activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_notification)
        refresh.isRefreshing = true
        // The listener is read from SwipeRefreshLayout's private field mListener and called
        // directly, because setting isRefreshing alone does not fire it. The count must still be
        // 12 afterwards, so a refresh must not add the pages a second time.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        // Waits until the fragment clears the refreshing flag that was set by hand above.
        app.idle { !refresh.isRefreshing }
        assertEquals(12, list.adapter!!.itemCount)
        assertTrue(!refresh.isRefreshing)
    }

    @Test
    fun reviewSentReachesTheServerAndIsListed() {
        app.openSection(MenuTypeItem.REVIEWS)
        app.activity.findViewById<EditText>(R.id.send_feedback_text).setText("Пицца приехала горячей")
        app.activity.findViewById<View>(R.id.send_feedback_button).performClick()
        waitFor { "Пицца приехала горячей" in app.texts() }
        assertTrue(app.texts().toString(), "Пицца приехала горячей" in app.texts())
    }

    /** Opens the courier's application form and fills it as a user does; returns its send button */
    private fun fillApplication(): View {
        // the form's choice lists (gender, education) take their names through getStringOrEmpty: as on a device
        ShadowBuild.setProduct("device")
        chooseCity()
        app.openSection(MenuTypeItem.VACANCIES)
        app.tap("Курьер")
        assertTrue("Доставка заказов по городу." in app.texts())
        app.activity.findViewById<View>(R.id.vacancy_details_apply).performClick()
        app.idle()
        assertTrue(app.activity.currentFragment() is NewCandidateFragment)

        val submit = app.activity.findViewById<View>(R.id.newCandidateSubmit)
        // A first submit with an empty form must show a dialog and send nothing to the server.
        submit.performClick()
        app.idle()
        assertNotNull("no photo: the form asks for it", ShadowDialog.getLatestDialog())
        assertTrue(app.server.shop.candidates.isEmpty())

        // Granted before the photo button is pressed, so the press goes straight on to the picker.
        shadowOf(app.activity.application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        )
        app.activity.findViewById<View>(R.id.newCandidatePhoto).performClick()
        dialogButtons().findViewWithTag<View>(PhotoPicker.TAG_GALLERY).performClick()
        // 2048 bytes whose values cycle through the byte range; toByte wraps 128 to -128.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The picker's intent must be read before receiveResult, which matches the result to it.
        // The result is RESULT_OK with the file's Uri, as a gallery would return.
        val gallery = shadowOf(app.activity).nextStartedActivityForResult.intent
        shadowOf(app.activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        app.idle()

        val inputs = app.activity.findViewById<View>(R.id.newCandidateInputs)
        val edits = shown(inputs, EditText::class.java)
        edits[0].setText("Пётр")
        edits[1].setText("9181234567")
        // Every shown Spinner gets position 1, the first entry after position 0.
        shown(inputs, Spinner::class.java).forEach { it.setSelection(1) }
        val birthday = shown(inputs, TextView::class.java).first { it.id == R.id.titleListValue }
        // Climbs from the birthday value through its parents to the first one with a click
        // listener. The positive button then accepts the dialog that click opened.
        generateSequence(birthday as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.idle()
        // The form is filled but not sent, so a test can change the server before it clicks.
        return submit
    }

    @Test
    fun applicationWithAPhotoReachesTheServer() {
        fillApplication().performClick()
        waitFor { app.server.shop.candidates.isNotEmpty() }

        // The latest dialog's message is read only to explain a failure when nothing reached the
        // server.
        val error = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialogMessage)?.text
        val candidate = app.server.shop.candidates.singleOrNull() ?: throw AssertionError("not sent: $error")
        // "2" is the vacancy id the server holds for the vacancy tapped in fillApplication. The
        // avatar value must name an image the server stored.
        assertEquals("2", candidate.get("vacancy_id").asString)
        assertEquals("Пётр", candidate.get("name").asString)
        assertNotNull(app.server.shop.image(candidate.get("avatar").asString))
    }

    @Test
    fun applicationTheServerRejectsShowsItsAnswer() {
        val submit = fillApplication()
        // The vacancy is closed after the form is filled and before it is sent. The server's
        // rejection text must then appear as the dialog message.
        app.server.shop.closedVacancies.add("2")
        submit.performClick()
        val message = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialogMessage)?.text?.toString() }
        waitFor { message() == "Вакансия закрыта" }
        assertEquals("Вакансия закрыта", message())
        assertTrue(app.server.shop.candidates.isEmpty())
    }

    @Test
    fun chatListsTheMessagesAndSendsOne() {
        openChatAndSend("Можно без лука?")
        assertTrue(app.activity.currentFragment() is ChatFragments)
        assertTrue(app.texts().any { it.startsWith("Здравствуйте!") })
        assertTrue(app.texts().toString(), "Можно без лука?" in app.texts())
    }

    private fun openChatAndSend(text: String) {
        chooseCity()
        app.openSection(MenuTypeItem.CHAT)
        // The steps run in this order: phone, captcha, name, code. The captcha answer comes from
        // the server keyed by SettingsPrefs' application UUID, which must already be set. The code
        // is the one the server sent to the phone.
        enter(R.id.loginPhone, "9181234567")
        enter(R.id.loginCaptchaText, app.server.shop.captchaFor(SettingsPrefs.applicationUUID!!))
        enter(R.id.authName, "Ирина")
        enter(R.id.authCode, app.server.shop.codeSentTo("9181234567")!!, R.id.authButton)
        app.activity.findViewById<EditText>(R.id.chat_input).setText(text)
        app.activity.findViewById<View>(R.id.chat_send).performClick()
        waitFor { text in app.texts() }
    }

    @Test
    fun chatAsksNoStatusesWhilePaused() {
        openChatAndSend("Можно без лука?")
        // the screen pauses while a status request of the sent message is on its way
        val asked = app.server.shop.statusRequests
        repeat(150) {
            if (app.server.shop.statusRequests == asked) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        }
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(app.activity)
        app.idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        app.idle()
        // Only the in-flight request may arrive: none may be asked during the 30 paused seconds.
        // Resuming afterwards restores the resumed state before stop pauses the activity through
        // its controller.
        assertEquals(asked + 1, app.server.shop.statusRequests)
        instrumentation.callActivityOnResume(app.activity)
    }

    @Test
    fun pushNotificationOpensItsMenuItem() {
        val notification = NotificationHelper(app.activity).buildNotification(
            "Новое меню", "В меню появились запечённые роллы", null, "news", MenuTypeItem.NOTIFICATIONS, PushType.NOTIFICATION
        )
        val intent = shadowOf(notification.contentIntent).savedIntent
        // onNewIntent is protected, so it is called by reflection with the notification's saved
        // content intent, as a tap would deliver it to the running activity.
        ReflectionHelpers.callInstanceMethod<Any>(app.activity, "onNewIntent", ReflectionHelpers.ClassParameter(Intent::class.java, intent))
        app.idle()
        assertTrue(app.activity.currentFragment() is NotificationsFragment)
    }
}
