/*
 * Changes the stored delivery district or pickup address at once, then asks BranchDataLoader to
 * reload branch data and keeps or undoes the change depending on the result. Each select method
 * writes the new choice to LocationPrefs and refreshes the UpdateView before the load starts, so
 * the screen shows the choice right away. On success the other kind of location is cleared and the
 * matching callback receives the response. On failure the previous value is restored, a dialog
 * appears for NoInternetException, and navigation moves away from the screen.
 */
package app.branch.select

import android.content.Context
import app.dialog.addOkButton
import views.UpdateView
import app.navigation.ScreenFactory
import app.observer.ReportingObserver
import app.branch.BranchDataLoader
import app.prefs.LocationPrefs
import app.util.getAppComponent
import app.util.showDialog
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.exception.NoInternetException
import ru.FoodSoul.KrasnodarNet.R

class BranchLoader(
    val listener: UpdateView?,
    private val branchUseCase: BranchDataLoader,
    val context: Context
) {

    /**
     * Read only when a selectDistrict load succeeds; if it is null, success just updates prefs and
     * the view.
     */
    var districtCallback: ((response: BranchDataResponse) -> Unit)? = null
    var pickupCallback: ((response: BranchDataResponse) -> Unit)? = null

    fun selectDistrict(useCaseKey: String, district: District) {
        // Captured before the write so the error path can put the earlier district back.
        val prevDistrict = LocationPrefs.getSelectedDistrict()
        LocationPrefs.setDistrict(district)
        listener?.update()

        val observer = ReportingObserver<BranchDataResponse>().apply {
            setOnSuccess { newResponse ->
                LocationPrefs.setPickupAddress(null)
                listener?.update()

                districtCallback?.invoke(newResponse)
            }

            setOnError {
                // Only a no-internet failure shows the dialog; other errors are rolled back
                // without one.
                if (it is NoInternetException) {
                    context.showDialog(R.string.error_loading) {
                        addOkButton {
                        }
                    }
                }

                LocationPrefs.setDistrict(prevDistrict)
                listener?.update()

                // The district path ends with exit(), while the pickup path replaces the root
                // screen with the menu.
                getAppComponent().exit()
            }
        }

        // useCaseKey names this request to the loader; LocationListFragment cancels it with the
        // same key in onDestroyView.
        branchUseCase.loadBranchData(
            observer,
            useCaseKey
        )
    }

    fun selectPickup(useCaseKey: String, pickup: PickupAddress) {
        val prevPickup = LocationPrefs.getSelectedPickupAddress()
        LocationPrefs.setPickupAddress(pickup)
        listener?.update()

        val observer = ReportingObserver<BranchDataResponse>().apply {
            setOnSuccess { newResponse ->
                LocationPrefs.setDistrict(null)
                listener?.update()

                pickupCallback?.invoke(newResponse)
            }

            setOnError {
                if (it is NoInternetException) {
                    context.showDialog(R.string.error_loading) {
                        addOkButton {
                        }
                    }
                }

                LocationPrefs.setPickupAddress(prevPickup)
                listener?.update()

                getAppComponent()
                    .newRootScreen(ScreenFactory.menuScreen())
            }
        }

        branchUseCase.loadBranchData(
            observer,
            useCaseKey
        )
    }
}
