/*
 * Lists the saved pickup addresses and turns a chosen one into the current branch, then makes the
 * menu the root screen. onResume reads the addresses from LocationPrefs every time the screen
 * comes back and leaves the app when there are none. Choices go through BranchLoader under the
 * "PickupList" tag, which onDestroyView cancels. The button opens the pickup map screen.
 */
package app.pickup

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import views.UpdateView
import app.branch.BranchDataLoader
import app.util.getAppComponent
import javax.inject.Inject
import app.prefs.LocationPrefs
import databinding.PickupAddressBinding
import app.branch.select.BaseFragment
import app.branch.select.BranchLoader
import app.navigation.ScreenFactory
import di.AppComponent

class PickupAddressFragment : BaseFragment() {
    private var binding: PickupAddressBinding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView, because binding is null then.
     */
    private val viewBinding: PickupAddressBinding get() = binding!!

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PickupAddressBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        branchUseCase.cancel("PickupList")
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Read again on each resume, so the list matches the stored addresses whenever the screen
        // returns to the front.
        val addresses = LocationPrefs.getPickupAddresses()
        // A null or empty list calls exit instead of showing an empty screen.
        if (addresses.isNullOrEmpty()) {
            getAppComponent().exit()
        } else {
            viewBinding.pickupAddressesMainView.setAddresses(addresses)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateView = activity as UpdateView
        presenter = BranchLoader(updateView, branchUseCase, context)
        // The root switch is posted to the main looper 100 ms later rather than run directly
        // inside the callback.
        presenter?.pickupCallback = { branchData ->
            onBranchChanged(context, branchData)
            
            Handler(Looper.getMainLooper()).postDelayed(
                Runnable { 
                    getAppComponent().newRootScreen(ScreenFactory.menuScreen())
                },
                100
            )
        }
        viewBinding.pickupAddressesMainView.setSelectAddressListener { pickupAddress ->
            presenter?.selectPickup("PickupList", pickupAddress)
        }
        // The button leads to the map screen. Addresses saved there show up here on the next
        // onResume.
        viewBinding.pickupAddressesMainView.setOnButtonClickListener { openPickupScreen(it) }
    }

    private fun openPickupScreen(view: View) {
        getAppComponent().navigateTo(ScreenFactory.pickUpMapScreen(true), false)
    }

    @Inject
    lateinit var branchUseCase: BranchDataLoader
    
    private var presenter: BranchLoader? = null
    private var updateView: UpdateView? = null

    companion object {
        fun create(): PickupAddressFragment {
            return PickupAddressFragment()
        }
    }
}
