package start

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiFactory
import app.prefs.GeoResponseStore
import app.prefs.LocationPrefs
import app.prefs.PolicyPrefs
import app.prefs.ThemePrefs
import android.content.SharedPreferences
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import java.lang.reflect.Modifier
import io.reactivex.plugins.RxJavaPlugins
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import leftmenu.LeftMenuAdapter
import ru.FoodSoul.KrasnodarNet.R
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import shopcloud.StubServer

/** The app as it runs: the replacement server on this machine and MainActivity started against it */
class AppRun {

    /**
     * One server per run, stopped in stop().
     */
    val server: StubServer = StubServer.start()
    private val controller: ActivityController<MainActivity>
    val activity: MainActivity

    private val busy = AtomicInteger()

    init {
        forgetPrefsCaches()
        // Counts every RxJava task while it runs, so idle can tell when no request is on its way;
        // it must be set before the activity starts its first requests.
        RxJavaPlugins.setScheduleHandler { task ->
            busy.incrementAndGet()
            Runnable { try { task.run() } finally { busy.decrementAndGet() } }
        }
        // The URL is set and the cache cleared before the activity is built.
        System.setProperty(ApiFactory.API_URL, server.url)
        ApiFactory.clearCache()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idle()
    }

    /**
     * The prefs objects keep what they read in memory, and their SharedPreferences, which outlive a test in this JVM:
     * a run starts without them, as on a first start
     */
    private fun forgetPrefsCaches() {
        val prefs = listOf(LocationPrefs, SettingsPrefs, UserPrefs, ThemePrefs, PolicyPrefs, GeoResponseStore)
        for (pref in prefs) {
            // Walks the fields of the class and all its superclasses.
            for (field in generateSequence<Class<*>>(pref.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }) {
                field.isAccessible = true
                val value = field.get(pref)
                when {
                    // Only an initialized Lazy is read, since reading one would create it; commit
                    // clears synchronously.
                    value is Lazy<*> -> if (value.isInitialized()) (value.value as? SharedPreferences)?.edit()?.clear()?.commit()
                    value is MutableMap<*, *> -> value.clear()
                    // Sets the default of the field's type: element 0 of a new one-element array
                    // is null, 0 or false.
                    Modifier.isStatic(field.modifiers) && !Modifier.isFinal(field.modifiers) ->
                        field.set(null, java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(field.type, 1), 0))
                }
            }
        }
    }

    /**
     * Runs the main thread (its clock too) until the condition holds, or without one until no request is on its way
     * (the app's requests run on RxJava's schedulers) and the main thread stays idle; at most 10 s
     */
    fun idle(condition: (() -> Boolean)? = null) {
        // A limit of 10 s of real time, while the main thread's clock moves 100 ms per round;
        // running out returns without failing.
        val end = System.currentTimeMillis() + 10_000
        var quiet = 0
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition?.invoke() == true) return
            // Counts rounds in a row with no RxJava task running, and without a condition, 5 such
            // rounds end the wait.
            quiet = if (busy.get() == 0) quiet + 1 else 0
            if (condition == null && quiet >= 5) return
            Thread.sleep(20)
        }
    }

    /**
     * Shown, non-blank texts in view-tree order.
     */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the side menu and taps the section's row (titles come empty under Robolectric: getStringOrEmpty) */
    fun openSection(type: MenuTypeItem) {
        activity.openDrawer()
        val list = activity.findViewById<RecyclerView>(R.id.left_menu_list)
        // Found by type because the titles are empty; -1 if it is missing, and then checkNotNull
        // fails.
        val position = (list.adapter as LeftMenuAdapter).getItems().indexOfFirst { it.type == type }
        // Scrolled and idled first so the row has a view holder.
        list.scrollToPosition(position)
        idle()
        checkNotNull(list.findViewHolderForAdapterPosition(position)).itemView.performClick()
        idle()
    }

    /** Taps the view that shows the text, or the nearest of its parents that takes taps */
    fun tap(text: String) {
        var view: View? = find(activity.window.decorView, text) ?: throw AssertionError("No \"$text\" in ${texts()}")
        // With no clickable view up the chain, checkNotNull throws.
        while (view != null && !view.isClickable) view = view.parent as? View
        checkNotNull(view).performClick()
        idle()
    }

    private fun find(root: View, text: String): View? = when {
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
        // Drops the counting schedule handler and then the server URL, so the next run in this JVM
        // sets its own.
        RxJavaPlugins.reset()
        System.clearProperty(ApiFactory.API_URL)
        ApiFactory.clearCache()
    }
}
