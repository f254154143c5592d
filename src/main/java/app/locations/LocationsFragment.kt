package app.locations

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.branch.select.BaseFragment
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.LocationViewState
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.data.ws.response.SendStaticResponse
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.locations.view.LocationsView
import app.command.GeocodingRequest
import app.command.LocationsRequest
import app.command.SendLocationRequest
import di.AppComponent
import app.dialog.addButton
import app.dialog.addOkButton
import views.UpdateView
import app.observer.CallbackObserver
import app.observer.ReportingObserver
import app.prefs.GeoResponseStore
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import ru.FoodSoul.KrasnodarNet.R
import app.util.getStringOrEmpty
import app.util.isNullOrEmpty
import app.util.getRouter
import app.util.showDialog

/**
 * Shows the location picker and sends the chosen location to the server. It then loads geocoding
 * protocols and redirects to a menu item; which steps run depends on the locationsViewState of
 * LocationsView.
 */
class LocationsFragment : BaseFragment() {

    companion object {
        /**
         * Stores the target menu item under the bundle key that openRedirectMenu reads back, so
         * both places must use the same key string.
         */
        fun newInstance(menuTypeItem: MenuTypeItem) = LocationsFragment().apply {
            arguments = Bundle().apply { putSerializable("EXTRA_REDIRECT_MENU_ITEM", menuTypeItem) }
        }
    }

    /**
     * Holds the last response shown; while it is null, onStart requests the locations.
     */
    private var locationsResponse: LocationsResponse? = null

    private var updateView: UpdateView? = null
    private var toolbar: FSToolbar? = null
    private var locationsView: LocationsView? = null
    /**
     * Once set, later saveLocation calls return at once; resetState clears it when the country or
     * city changes.
     */
    private var sessionExpired: Boolean = false


    private fun handleViewState() {
        // A first start and a country or city change all send the location to the server, while
        // CHANGED_NOTHING skips the server and redirects at once. Any other state, including a
        // null view, does nothing.
        when (locationsView?.locationsViewState) {
            LocationViewState.FIRST_START -> {
                locationsView?.showLoading()
                saveLocation()
            }
            LocationViewState.CHANGED_COUNTY -> {
                finishLocationChange()
                // Cleared after the save has started so that a phone format cached for the
                // previous country is not reused.
                LocationPrefs.cachedPhoneFormatId = null
            }
            LocationViewState.CHANGED_CITY -> finishLocationChange()
            LocationViewState.CHANGED_NOTHING -> openRedirectMenu()
            else -> {}
        }
    }

    private fun finishLocationChange() {
        // Runs before saveLocation so that an earlier session failure does not make the new save
        // return early.
        resetState()
        locationsView?.showLoading()
        saveLocation()
        // The saved address is cleared once the save request is started, since it belonged to the
        // old location.
        UserPrefs.clearAddress()
    }

    private fun resetState() {
        sessionExpired = false
    }

    private fun checkSavedLocation() {
        // When the notice is due, the view state is handled only after the user presses the dialog
        // button, through refreshLocations.
        if (SettingsPrefs.isSavedLocationNoticeDue) {
            scheduleSavedLocationDialog()
        } else {
            handleViewState()
        }
    }

    private fun scheduleSavedLocationDialog() {
        // Runs on the main looper after 400 ms, so by then the fragment's state may have changed.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                showDialog(this, getStringOrEmpty(R.string.locations_saved_location), false) {
                    addButton(getStringOrEmpty(R.string.general_next)) { refreshLocations() }
                }
            } catch (e: IllegalArgumentException) {
                refreshLocations()
            }
        }, 400L)
    }


    private fun showLocations(locationResult: LocationsResponse) {
        // An empty or missing country list shows the error state, but the response is still stored
        // and passed to the view and toolbar.
        if (locationResult.data?.countries.isNullOrEmpty()) {
            locationsView?.showErrorState()
        } else {
            locationsView?.showContent()
        }
        locationsResponse = locationResult
        locationsView?.setLocations(locationResult)
        updateToolbar()
        locationsView?.updateSelection(locationResult)
    }

    /**
     * loadCache is passed to dataSource().load; the retry listener passes false to skip the cache.
     */
    private fun loadLocations(loadCache: Boolean = true) {
        val request = LocationsRequest()
        val observer = ReportingObserver<LocationsResponse>()
        // Binds the request's lifetime to locationsView.
        observer.setDisposable(locationsView)
        observer.setOnError { _ ->
            locationsView?.showErrorState()
        }
        observer.setOnSuccess { result ->
            showLocations(result)
        }
        dataSource().load(request, observer, loadCache)
    }

    private fun saveLocation() {
        if (sessionExpired) {
            return
        }
        toolbar?.setEnabled(false)
        // The request is told whether the country changed, which is read from the view state at
        // the time of sending.
        val request = SendLocationRequest(locationsView?.locationsViewState == LocationViewState.CHANGED_COUNTY)
        val observer = ReportingObserver<SendStaticResponse>()
        observer.setDisposable(locationsView)
        observer.setOnError { throwable ->
            if (throwable !is SessionNotFountException) {
                locationsView?.showErrorState()
            }
            if (throwable is SessionNotFountException) {
                // Retries once; the flag stops any further attempt
                saveLocation()
                sessionExpired = true
            }
            toolbar?.setEnabled(true)
        }
        observer.setOnSuccess {
            // The cart is cleared only when the city changed, and always before the protocols are
            // loaded.
            if (locationsView?.isCityChanged() == true)
                cartManager().clearAll()
            loadProtocols()
            toolbar?.setEnabled(true)
        }

        dataSource().execute(request, observer)
    }

    /**
     * Runs only after a successful save. The protocols are stored first, then the activity
     * refreshes and the redirect follows, so the refresh can see them.
     */
    private fun loadProtocols() {
        val request = GeocodingRequest()
        val observer = CallbackObserver<GeocodingProtocolResponse>()
        observer.setOnError { throwable ->
            CrashlyticsManager.logThrowable(throwable)
            locationsView?.showErrorState()
        }
        observer.setOnSuccess {
            GeoResponseStore.setProtocols(it.protocols)
            mainActivity()?.refreshData()
            openRedirectMenu()
        }
        dataSource().execute(request, observer)
    }

    private fun openRedirectMenu() {
        // A missing or wrongly typed argument falls back to MenuTypeItem.MENU.
        val redirectMenu = (arguments?.getSerializable("EXTRA_REDIRECT_MENU_ITEM")
                as? MenuTypeItem) ?: MenuTypeItem.MENU
        menuController()?.setCurrentItem(redirectMenu, true)
    }

    private fun refreshLocations() {
        // Turns the notice off, so later city selections go straight to handleViewState without
        // the dialog.
        SettingsPrefs.setSavedLocationNoticeDue(false)
        handleViewState()
    }

    private fun updateToolbar() {
        // Back navigation is shown only when the view reports that it can go back; otherwise the
        // navigation view is removed.
        if (locationsView?.canGoBack() == true) {
            toolbar?.let { setupToolbar(it) }
        } else {
            toolbar?.setNavigationView(null)
        }
    }


    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_locations, container, false).apply {
            toolbar = findViewById<FSToolbar>(R.id.locationsToolbar)
            locationsView = findViewById<LocationsView>(R.id.locationsView)
        }
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()

        mainActivity()?.onLocationsShown()
    }

    override fun onStart() {
        super.onStart()
        // Reloads when no response has been shown yet or when the view asks for a reload, for
        // example after coming back to the screen.
        if (locationsResponse == null || locationsView?.needsReload() == true) {
            loadLocations()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the host activity does not implement UpdateView.
        updateView = activity as UpdateView
        toolbar?.setNavigationClickListener {
            getRouter().back()
        }

        updateToolbar()


        locationsView?.setOnCitySelectedListener {
            // The view records the selection before checkSavedLocation, so handleViewState reads
            // the updated state.
            locationsView?.selectCity(it)
            checkSavedLocation()
        }
        locationsView?.setOnMessageListener {
            showDialog(this, it, false) {
                addOkButton {}
            }
        }
        locationsView?.setOnRetryListener { loadLocations(false) }

    }
}
