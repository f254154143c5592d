/*
 * Shows a searchable list of locations and sends the chosen key back through postResult. In
 * district-select mode it first switches the district through BranchLoader and reports only after
 * that load succeeds. newInstance fills a list held in the companion object and shared by all
 * instances, and puts the title, result key and flags into the arguments. onViewCreated reads that
 * list, so newInstance must run before the view is built. selectItem empties the list on every
 * pick, and a branch load still pending under CHECK_BRANCH_CALL_KEY is cancelled when the view is
 * destroyed.
 */
package app.locations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.branch.select.BaseFragment
import app.branch.select.BranchLoader
import app.databinding.LocationListBinding
import di.AppComponent
import views.UpdateView
import app.navigation.postResult
import app.branch.BranchDataLoader
import app.prefs.LocationPrefs
import app.toolbar.ToolbarIconController
import app.util.getAppComponent
import app.util.setInvisible
import app.util.setVisible
import com.foodsoul.data.dto.locations.LocationModel
import javax.inject.Inject
import location.LocationMapper
import ru.FoodSoul.KrasnodarNet.R

class LocationListFragment : BaseFragment() {

    @Inject
    lateinit var branchUseCase: BranchDataLoader

    private var updateView: UpdateView? = null
    private var binding: LocationListBinding? = null

    /**
     * Throws if used outside the span from onCreateView to onDestroyView, because binding is null
     * there.
     */
    private val bindingOrDie: LocationListBinding
        get() = binding!!

    private var branchLoader: BranchLoader? = null

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LocationListBinding.inflate(inflater, container, false)
        return bindingOrDie.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any branch load that selectItem started under this key before the view goes
        // away.
        branchUseCase.cancel(CHECK_BRANCH_CALL_KEY)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement UpdateView, or this cast throws ClassCastException.
        updateView = activity as UpdateView

        val title = arguments?.getString(LOCATION_TITLE) ?: ""
        bindingOrDie.locationListToolbar.setTitle(title)
        bindingOrDie.locationListToolbar.setNavigationClickListener(BackNavigationAction())

        // An empty shared list ends setup here: branchLoader stays null, and no items or search
        // icon are added. This happens when newInstance got null, or the list was cleared by an
        // earlier selection before the view was recreated.
        if (cachedLocations.isEmpty()) return

        branchLoader = BranchLoader(
            updateView, branchUseCase, context!!
        ).also {
            // A successful district switch posts true under the caller's result key instead of the
            // picked value, then exits.
            it.districtCallback = { response ->
                onBranchChanged(context, response)
                arguments?.getString(LOCATION_KEY)?.let { key -> postResult(key, true) }
                getAppComponent().exit()
            }
        }

        bindingOrDie.locationList.apply {
            cachedLocations
                .also {
                    setShowMap(arguments?.getBoolean(LOCATION_SHOW_MAP) ?: false)
                    setItems(it)
                    setOnItemSelected(::selectItem)
                    setup()
                    // Hides the toolbar while search mode is on and shows it again when search
                    // mode ends.
                    setOnSearchModeChanged { visible ->
                        if (visible) {
                            bindingOrDie.locationListToolbar.setInvisible()
                        } else {
                            bindingOrDie.locationListToolbar.setVisible()
                        }
                    }
                }
        }

        val searchFromLocationListItem = ToolbarIconController().apply {
            setIconRes(R.drawable.ic_action_search)
            setOnClick {
                bindingOrDie.locationList.setSearchMode(true)
            }
        }

        bindingOrDie.locationListToolbar
            .addIcon(searchFromLocationListItem, R.string.location_search_hint)
    }

    /**
     * Null keyValue or result key exits with no result. In district mode, when keyValue matches a
     * district of the selected city, the result waits for districtCallback. In every other case
     * the raw keyValue is posted. For example, a keyValue with no matching district is posted just
     * as in non-district mode.
     */
    private fun selectItem(keyValue: String?) {
        // Cleared first, so a view recreated after this pick stops at the empty-list check in
        // onViewCreated.
        cachedLocations.clear()

        val key = arguments?.getString(LOCATION_KEY)
        if (keyValue == null || key == null) {
            getAppComponent().exit()
            return
        }

        if (arguments?.getBoolean(LOCATION_DISTRICT_SELECT) == true) {
            val city = LocationPrefs.getSelectedCity()
            val district = LocationMapper.findDistrict(keyValue, city?.districts)

            if (district != null) {
                branchLoader?.selectDistrict(
                    CHECK_BRANCH_CALL_KEY,
                    district
                )

                return
            }
        }

        postResult(key, keyValue)
        getAppComponent().exit()
    }

    private class BackNavigationAction : Function0<Unit> {
        override fun invoke() {
            getAppComponent().exit()
        }
    }

    companion object {
        /**
         * Kept outside the arguments Bundle; every newInstance call replaces its contents, and all
         * instances read the same list.
         */
        private val cachedLocations: MutableList<LocationModel> = ArrayList()

        private const val CHECK_BRANCH_CALL_KEY = "location_list"
        private const val LOCATION_KEY = "location_key"
        private const val LOCATION_DISTRICT_SELECT = "update_district"
        private const val LOCATION_SHOW_MAP = "show_map"
        private const val LOCATION_TITLE = "location_title"

        /**
         * A null list only clears the shared list, so the created fragment shows just its toolbar.
         */
        fun newInstance(
            title: String,
            list: ArrayList<LocationModel>?,
            key: String,
            updateDistrict: Boolean,
            showMap: Boolean
        ): LocationListFragment {
            val bundle = Bundle()
            bundle.putString(LOCATION_TITLE, title)
            bundle.putString(LOCATION_KEY, key)
            bundle.putBoolean(LOCATION_DISTRICT_SELECT, updateDistrict)
            bundle.putBoolean(LOCATION_SHOW_MAP, showMap)

            cachedLocations.clear()
            list?.let { cachedLocations.addAll(it) }

            return LocationListFragment().apply { arguments = bundle }
        }
    }
}
