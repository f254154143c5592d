/*
 * Loads the About data for the screen and shows it in the fragment's root view, which must be an
 * AboutView. The load goes through dataSource() with the injected AboutCommand. On success the
 * response is kept in a field, so later onStart calls reuse it instead of loading again. Showing
 * the data also reads the selected branch and city from LocationPrefs, then posts a delayed
 * runnable that reapplies the pickup addresses. onDestroyView removes that runnable and drops the
 * view reference, so nothing touches the view after it is gone.
 */
package app.about

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.branch.select.BaseFragment
import app.command.AboutCommand
import app.observer.ReportingObserver
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.about.About
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.data.ws.response.AboutResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import javax.inject.Inject
import ru.FoodSoul.KrasnodarNet.R

class AboutFragment : BaseFragment() {

    // region internal
    @Inject
    lateinit var getAboutCommand: AboutCommand
    // endregion
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the last pickup runnable posted so onDestroyView can remove it; each new schedule
     * overwrites it, so only the most recent post is tracked.
     */
    private var callback: Runnable? = null
    private var aboutView: AboutView? = null
    /**
     * Survives view destruction because it lives on the fragment instance, letting onStart rebind
     * without a new load.
     */
    private var aboutResponse: AboutResponse? = null
    private var _binding: FragmentAboutBinding? = null
    /**
     * Throws if read while _binding is null, so it is only usable from onCreateView until
     * onDestroy clears it.
     */
    private val binding get() = _binding!!

    // region private methods
    private fun showAbout(about: About?) {
        // A missing About is only logged to crash reporting; the view keeps whatever it showed
        // before.
        if (about == null) {
            val exception = IllegalArgumentException("About is null")
            CrashlyticsManager.logThrowable(exception)
        } else {
            aboutView?.bindAbout(
                about = about,
                phone = LocationPrefs.getSelectedBranch()?.phone,
                workTime = LocationPrefs.getSelectedBranch()?.workTime?.daysGlued,
                pickupAddresses = LocationPrefs.getSelectedCity()?.pickupAddresses
            )
            // Pickup addresses are applied once in bindAbout and again by this delayed call.
            schedulePickupUpdate(LocationPrefs.getSelectedCity()?.pickupAddresses)

            // One-shot flag: the first show after it is set refreshes the view and clears it, so
            // later shows skip the refresh.
            if (SettingsPrefs.isKey22Enabled) {
                SettingsPrefs.setKey22Enabled(false)
                aboutView?.refresh()
            }
        }
    }

    private fun requestAbout(useCache: Boolean = true) {
        val observer = ReportingObserver<AboutResponse>().apply {
            isDisposed = true
            setDisposable(aboutView)
            // On success the response is cached before showing, so a later onStart takes the
            // cached branch.
            setOnSuccess { result ->
                aboutResponse = result
                showAbout(result.about)
            }
        }
        dataSource().load(getAboutCommand, observer, useCache)
    }

    private fun schedulePickupUpdate(pickupAddresses: List<PickupAddress>?) {
        val callback = Runnable { aboutView?.setPickupAddresses(pickupAddresses) }
        this.callback = callback
        // Runs on the main looper after 300 ms; the safe call on aboutView makes it a no-op if the
        // view was already cleared.
        mainHandler.postDelayed(callback, 300)
    }
    // endregion

    // region override methods
    override fun inject(component: AppComponent) {
        component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending pickup update so it cannot fire against a destroyed view.
        callback?.let {
            mainHandler.removeCallbacks(it)
        }
        aboutView = null
    }

    override fun onStart() {
        super.onStart()
        // Copied to a local val so the null check smart-casts; the property itself is a mutable
        // var.
        val aboutResponse = aboutResponse
        if (aboutResponse == null) {
            requestAbout()
        } else {
            showAbout(aboutResponse.about)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<FSToolbar>(R.id.about_toolbar)
        setupToolbar(toolbar)

        // The inflated root must be an AboutView or this cast throws ClassCastException.
        this.aboutView = view as AboutView
        // Retry passes useCache = false so the load bypasses the cache, unlike the default request
        // from onStart.
        this.aboutView?.setOnRetry { requestAbout(false) }

        // Ties lifecycleView to the view lifecycle rather than the fragment lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(binding.lifecycleView)
    }
    // endregion

    // region factory
    companion object Factory {
        fun newInstance(): AboutFragment = AboutFragment()
    }
    // endregion
}
