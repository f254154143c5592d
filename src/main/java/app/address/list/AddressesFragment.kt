/*
 * Shows the user's saved addresses in a list and lets them pick, edit, delete or add one.
 * Addresses are fetched into one mutable list that is handed to the adapter, and the adapter is
 * notified after every change to that list. Picking an address either stores it and goes back, or,
 * in geolocation mode, finds the district that contains it and passes that district to the
 * BranchLoader, whose districtCallback then leaves the screen. The ActionListener callbacks
 * onAction and onDismiss show and hide the progress indicators while requests run.
 */
package app.address.list

import adapters.AddressAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.branch.select.BaseFragment
import app.branch.select.BranchLoader
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.ws.response.AddressesResponse
import com.foodsoul.data.ws.response.SendAddressResponse
import app.command.AddressesRequest
import app.command.SendAddressCommand
import databinding.FragmentAddressesBinding
import di.AppComponent
import app.dialog.addCancelButton
import app.dialog.addOkButton
import app.geo.GeoUtils
import javax.inject.Inject
import app.sheet.ActionListener
import geosearch.GeoSearchStartType
import views.UpdateView
import app.navigation.ScreenFactory
import app.observer.ReportingObserver
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import ru.FoodSoul.KrasnodarNet.R
import app.toolbar.ToolbarIconController
import app.branch.BranchDataLoader
import app.util.getAccentColor
import app.util.getRouter
import app.util.setGone
import app.util.setVisible
import app.util.showDialog
import app.util.getStringOrEmpty

class AddressesFragment : BaseFragment(), ActionListener {

    /**
     * Adapter callbacks pass positions that index into this list, so it must stay in step with
     * what the adapter was last told.
     */
    private val addresses = mutableListOf<Address>()

    private var adapter: AddressAdapter? = null
    private var presenter: BranchLoader? = null
    private var updateView: UpdateView? = null

    @Inject
    lateinit var branchUseCase: BranchDataLoader
    /**
     * Read from the arguments in setupViews and forwarded to the geo search and location select
     * screens.
     */
    private var redirectMenuItem: ReturnMenuTypeItem? = null

    private var _binding: FragmentAddressesBinding? = null
    /**
     * Throws if used before onCreateView or after _binding is cleared in onDestroy.
     */
    private val binding get() = _binding!!

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAddressesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels branch loading tagged "AddressesList", the same tag selectDistrict receives in
        // selectAddress.
        branchUseCase.cancel("AddressesList")
    }

    override fun onStart() {
        super.onStart()
        // Loads only when nothing is held yet, so coming back to the screen does not refetch; the
        // cache is allowed on this path.
        if (addresses.isEmpty()) {
            loadAddresses()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement UpdateView, or this cast throws.
        updateView = this.activity as UpdateView
        setupViews()
    }

    private fun setupViews() {
        binding.toolbar.setTitle(R.string.address_title)
        binding.toolbar.setNavigationClickListener { goBack() }

        // Used by the empty-state button; the toolbar icon calls openNewAddress directly.
        val onAddClickListener = View.OnClickListener { openNewAddress() }
        binding.toolbar.addIcon(
            ToolbarIconController().apply {
                setIconRes(R.drawable.ic_add_circle)
                setOnClick {
                    openNewAddress()
                }
            },
            R.string.menu_add
        )

        presenter = BranchLoader(
            updateView,
            branchUseCase,
            context
        ).apply {
            // Runs once the loader has resolved a district: it reports the branch change and then
            // leaves this screen.
            districtCallback = {
                onBranchChanged(this@AddressesFragment.context, it)
                getRouter().back()
            }
        }

        adapter = AddressAdapter(addresses)
        binding.addressListRecycler.adapter = adapter
        binding.addressListRecycler.layoutManager = LinearLayoutManager(context)
        adapter?.setOnSelectListener(::selectAddress)
        adapter?.setOnEditListener(::editAddress)
        adapter?.setOnDeleteListener(::showDeleteDialog)

        binding.addressEmptyNotify.setTexts(R.string.address_list_empty_title, R.string.address_list_empty_button)
        binding.addressEmptyNotify.setOnButtonClickListener(onAddClickListener)
        binding.swiperefresh.setColorSchemeColors(context.getAccentColor())
        // Passes false so a manual refresh skips the cache.
        binding.swiperefresh.setOnRefreshListener { loadAddresses(false) }

        redirectMenuItem = arguments?.getSerializable("EXTRA_REDIRECT_MENU_ITEM") as? ReturnMenuTypeItem
    }

    /**
     * Has three outcomes: an address without coordinates goes to geo search, a plain pick saves it
     * and goes back, and geolocation mode goes through district lookup.
     */
    private fun selectAddress(position: Int) {
        val address = addresses[position]
        val lat = address.latitude
        val lon = address.longitude
        if (lat != null && lon != null) {
            if (SettingsPrefs.isGeolocationMode) {
                val coordinates = GeoCoordinates(lat, lon)
                // Null is returned when the point lies in none of the selected city's districts,
                // which leads to the error dialog below.
                val district = GeoUtils.findDistrict(coordinates, LocationPrefs.getSelectedCity()?.districts)
                if (district != null) {
                    UserPrefs.setAddress(address)
                    // The address is stored before the district is chosen; navigation back happens
                    // later, in districtCallback.
                    presenter?.selectDistrict("AddressesList", district)
                } else {
                    showDialog(R.string.geolocation_point_choose_error) {
                        addOkButton {}
                    }
                }
            } else {
                UserPrefs.setAddress(address)
                updateView?.update()
                goBack()
            }
        } else {
            // An address without coordinates has to be completed in the editor first
            getRouter().navigateTo(
                ScreenFactory.geoSearchScreen(
                    null,
                    GeoSearchStartType.UPDATE_ADDRESS,
                    address,
                    redirectMenuItem
                ),
                false
            )
        }
    }

    private fun editAddress(position: Int) {
        val updateAddress = addresses[position]
        getRouter().navigateTo(ScreenFactory.addressDetailsScreen(updateAddress, ReturnMenuTypeItem.ADDRESS_LIST), false)
    }

    private fun goBack() {
        getRouter().back()
    }

    /**
     * Only the id is sent. On success, the stored address and district are cleared only when the
     * deleted id matches the address currently saved in UserPrefs.
     */
    private fun sendDeleteRequest(addressId: Int) {
        val command = SendAddressCommand(addressId)
        val observer = ReportingObserver<SendAddressResponse>().apply {
            setOnSuccess { _ ->
                // Deleting the currently chosen address resets the saved address and district
                if (UserPrefs.getAddress()?.id == addressId) {
                    UserPrefs.clearAddress()
                    LocationPrefs.setDistrict(null)
                    getUpdateView()?.update()
                }
            }
        }
        dataSource().execute(command, observer)
    }

    private fun openNewAddress() {
        getRouter().navigateTo(
            ScreenFactory.locationSelectScreen(
                redirectMenuItem
            ), false
        )
    }

    private fun showDeleteDialog(position: Int) {
        val title = String.format(
            getStringOrEmpty(R.string.address_delete),
            addresses[position].name
        )
        showDialog(title) {
            addOkButton {
                // A null id is sent as 0. The row is removed at once, without waiting for the
                // response. For example, with [A, B, C] and position 1, B is removed,
                // notifyItemRemoved(1) is called, and C moves to position 1.
                sendDeleteRequest(addresses[position].id ?: 0)
                addresses.removeAt(position)
                adapter?.notifyItemRemoved(position)
                updateEmptyState()
            }
            addCancelButton {}
        }
    }

    private fun loadAddresses(loadCache: Boolean = true) {
        val request = AddressesRequest()
        val observer = ReportingObserver<AddressesResponse>().apply {
            setOnSuccess {
                // Clearing before adding replaces the old contents. If data is null, the list
                // stays empty and the empty notice is shown.
                addresses.clear()
                val data = it.data
                if (data != null) {
                    addresses.addAll(data)
                }
                adapter?.notifyDataSetChanged()
                updateEmptyState()
            }
            setDisposable(this@AddressesFragment)
            isDisposed = true
        }
        dataSource().load(request, observer, loadCache)
    }

    fun getUpdateView(): UpdateView? {
        return updateView
    }

    override fun onAction() {
        // The full-screen progress view appears only when the swipe spinner is not already
        // showing, so two indicators never show at once.
        val isRefreshing = binding.swiperefresh.isRefreshing
        if (!isRefreshing) {
            binding.addressProgressView.root.setVisible()
        }
    }

    override fun onDismiss() {
        // Both indicators are reset, whichever one onAction showed.
        if (binding.swiperefresh.isRefreshing) {
            binding.swiperefresh.isRefreshing = false
        }
        binding.addressProgressView.root.setGone()
    }

    /**
     * Switches between the empty notice and the list, based on the current contents of addresses.
     */
    private fun updateEmptyState() {
        val isEmpty = addresses.isEmpty()
        when {
            isEmpty -> {
                binding.addressEmptyNotify.setVisible()
                binding.addressListRecycler.setGone()
            }
            !isEmpty -> {
                binding.addressEmptyNotify.setGone()
                binding.addressListRecycler.setVisible()
            }
            else -> {
            }
        }
    }

    /**
     * Public entry point for forcing a reload that skips the cache.
     */
    fun reloadAddresses() {
        loadAddresses(false)
    }

    companion object {

        fun newInstance(
            menuItem: ReturnMenuTypeItem?
        ): AddressesFragment {
            return AddressesFragment().apply {
                val args = Bundle()
                // Stored under the key that setupViews reads back; a null menu item is allowed and
                // simply leaves redirectMenuItem null.
                args.putSerializable("EXTRA_REDIRECT_MENU_ITEM", menuItem)
                arguments = args
            }
        }
    }
}
