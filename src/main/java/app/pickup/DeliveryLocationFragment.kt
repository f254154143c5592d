/*
 * Shows a map where the user picks either a pickup address or a delivery district, then applies
 * that choice as the current branch and restarts navigation at the menu. The two flags passed to
 * create decide what setup is asked to show. onViewCreated connects the parts: view listeners pass
 * choices to BranchLoader, and its callbacks call onBranchChanged and then newRootScreen. Every
 * selection uses the "PickupList" tag, which onDestroyView cancels before it detaches the map from
 * the fragment lifecycle.
 */
package app.pickup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import app.offers.ShopStatus
import views.UpdateView
import app.branch.BranchDataLoader
import app.util.getAppComponent
import app.util.getStringOrEmpty
import app.util.showDialog
import javax.inject.Inject
import app.dialog.addButtonWithRes
import databinding.DeliveryLocationBinding
import app.branch.select.BaseFragment
import app.branch.select.BranchLoader
import app.navigation.ScreenFactory
import ru.FoodSoul.KrasnodarNet.R
import di.AppComponent

class DeliveryLocationFragment : BaseFragment() {
    private var binding: DeliveryLocationBinding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView, because binding is null then.
     */
    private val viewBinding: DeliveryLocationBinding get() = binding!!

    @Inject
    lateinit var branchUseCase: BranchDataLoader
    
    private var presenter: BranchLoader? = null
    private var updateView: UpdateView? = null

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DeliveryLocationBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the same tag that every selectPickup and selectDistrict call in this fragment
        // passes.
        branchUseCase.cancel("PickupList")
        // the next view brings its own map: this one leaves the screen's lifecycle and is released now
        lifecycle.removeObserver(viewBinding.deliveryLocationView.mapView)
        viewBinding.deliveryLocationView.mapView.onLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateView = activity as UpdateView
        // From here the map view receives the fragment's lifecycle events, until it is removed in
        // onDestroyView.
        lifecycle.addObserver(viewBinding.deliveryLocationView.mapView)
        
        // Comparing with true turns missing arguments or a missing key into false.
        val showPickups = arguments?.getBoolean(SHOW_PICKUPS) == true
        val showDistricts = arguments?.getBoolean(SHOW_DISTRICTS) == true
        
        presenter = BranchLoader(updateView, branchUseCase, context)
        // Both callbacks act the same way: they store the new branch, then make the menu the only
        // screen on the stack.
        presenter?.pickupCallback = { branchData ->
            onBranchChanged(context, branchData)
            getAppComponent().newRootScreen(ScreenFactory.menuScreen())
        }
        presenter?.districtCallback = { branchData ->
            onBranchChanged(context, branchData)
            getAppComponent().newRootScreen(ScreenFactory.menuScreen())
        }
        viewBinding.deliveryLocationView.setSelectAddressListener { pickupAddress ->
            presenter?.selectPickup("PickupList", pickupAddress)
        }
        viewBinding.deliveryLocationView.setSelectDistrictListener { district, cause ->
            if (cause == "FROM_POLYGON") {
                val from = district.name
                val workTime = district.workTime
                val period = ShopStatus.getDeliveryPeriod(workTime = workTime)
                val isOpenToDelivery: Boolean = ShopStatus.isOpenAt(district.workTime)
                // Message is the district name on its own line plus one status. All day gives the
                // 24/7 text. Day off gives only the day-off text. Otherwise it is the period text,
                // then ", ", then the deliver or not-deliver text, chosen by isOpenAt.
                var selectedText = "$from\n"
                val allDay = period.isAllDay
                if (allDay) {
                    selectedText = selectedText + getStringOrEmpty(R.string.location_we_deliver_24_7)
                } else {
                    val dayOff = period.isDayOff
                    if (dayOff) {
                        selectedText = selectedText + getStringOrEmpty(R.string.about_day_off)
                    } else {
                        selectedText = selectedText + ("$period, ")
                    }
                    if (isOpenToDelivery && !dayOff) {
                        selectedText = selectedText + getStringOrEmpty(R.string.location_we_deliver)
                    } else if (!isOpenToDelivery && !dayOff) {
                        selectedText = selectedText + getStringOrEmpty(R.string.location_we_not_deliver)
                    }
                }

                val title = getString(R.string.confirm_selection)
                showDialog(title, selectedText) {
                    addButtonWithRes(R.string.general_yes) {
                        // Confirmation applies the district through the same presenter path as a
                        // popup pick.
                        presenter?.selectDistrict("PickupList", district)
                    }
                    addButtonWithRes(R.string.general_no) { }
                }

            } else if (cause == "FROM_POPUP") {
                presenter?.selectDistrict("PickupList", district)
            }
        }

        // Runs only after both selection listeners have been registered.
        viewBinding.deliveryLocationView.setup(showPickups, showDistricts)
    }

    companion object {
        private const val SHOW_PICKUPS = "SHOW_PICKUPS"
        private const val SHOW_DISTRICTS = "SHOW_DISTRICTS"
        /**
         * Keeps the flags in the arguments bundle so onViewCreated can read them, including when
         * Android rebuilds the fragment.
         */
        fun create(showPickups: Boolean, showDistricts: Boolean): DeliveryLocationFragment {
            val args = Bundle()
            args.putBoolean(SHOW_PICKUPS, showPickups)
            args.putBoolean(SHOW_DISTRICTS, showDistricts)
            val frg = DeliveryLocationFragment()
            frg.arguments = args
            return frg
        }
    }
}
