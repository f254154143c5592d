/*
 * Decides whether checkout may go ahead, based on the stored district or address, or on the chosen
 * pickup point. isReadyToOrder first drops stored choices that are no longer valid, then checks
 * the mode's requirement. When the check fails, it shows a dialog whose OK button opens the
 * address list, the district list or the pickup screen. It returns true only when the requirement
 * for the current mode is met.
 */
package app.offers

import android.content.Context
import app.dialog.DialogConfig
import app.dialog.addOkButton
import app.navigation.ScreenFactory
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import app.util.showDialog
import app.util.getAppComponent
import app.util.getStringOrEmpty
import com.foodsoul.data.dto.ReturnMenuTypeItem
import location.LocationMapper
import ru.FoodSoul.KrasnodarNet.R

object CheckoutValidator {

    private fun resetSelection() {
        if (LocationPrefs.isDistrictMode()) {
            // In district mode, the saved address is cleared whenever clearInvalidDistrict returns
            // false.
            if (!LocationPrefs.clearInvalidDistrict()) UserPrefs.clearAddress()
        } else {
            // In pickup mode, a pickup address that no longer validates is set to null.
            if (!LocationPrefs.isPickupSelectionValid()) LocationPrefs.setPickupAddress(null)
        }
    }

    private fun showAddressIncomplete(context: Context, returnMenuTypeItem: ReturnMenuTypeItem?) {
        context.showDialog(R.string.address_is_not_complete) {
            addOkButton {
                // The given menu item is passed on to the address list screen.
                getAppComponent().navigateTo(ScreenFactory.addressesListScreen(returnMenuTypeItem), false)
            }
        }
    }

    private fun showDistrictNotSelected(context: Context) {
        context.showDialog(R.string.district_not_selected) {
            buildDistrictDialog(dialog = this)
        }
    }

    private fun showPickupNotSelected(context: Context) {
        context.showDialog(R.string.pickup_not_selected) {
            buildPickupDialog(dialog = this)
        }
    }

    fun isReadyToOrder(
        context: Context,
        inProcessOrder: Boolean = false,
        returnMenuTypeItem: ReturnMenuTypeItem? = null,
    ): Boolean {
        // This must run first so that the checks below read the cleaned selection.
        resetSelection()
        if (LocationPrefs.isDistrictMode()) {
            val hasDistrict = LocationPrefs.getSelectedDistrict() != null
            // Geolocation mode or an order in progress needs both a complete address and a
            // district. Otherwise a selected district is enough.
            return if (SettingsPrefs.isGeolocationMode || inProcessOrder) {
                if (UserPrefs.getAddress()?.isComplete() == true && hasDistrict) return true
                else if (UserPrefs.getAddress()?.isComplete() == true && !hasDistrict) {
                    // A complete address without a district is cleared before the
                    // incomplete-address dialog is shown.
                    UserPrefs.clearAddress()
                }
                showAddressIncomplete(context, returnMenuTypeItem)
                false
            } else if (hasDistrict) true else {
                showDistrictNotSelected(context)
                false
            }
        } else {
            // Pickup is ready only when the selected pickup address has a non-null id.
            return if (LocationPrefs.getSelectedPickupAddress()?.id != null) true
            else {
                showPickupNotSelected(context)
                false
            }
        }
    }

    private fun buildDistrictDialog(dialog: DialogConfig) {
        dialog.addOkButton {
            LoadDistrictsAction.loadDistricts()
        }
    }

    private fun buildPickupDialog(dialog: DialogConfig) {
        dialog.addOkButton {
            OpenPickupAction.openPickupList()
        }
    }

    private object LoadDistrictsAction {
        fun loadDistricts() {
            // Falls back to an empty list when there is no city or it has no districts.
            val districts = LocationPrefs
                .getSelectedCity()?.districts?.map { LocationMapper.toLocationModel(it) }
                ?.let { ArrayList(it) } ?: arrayListOf()
            // The map is offered only if at least one district has polygon coordinates.
            val hasPolygons = LocationPrefs.getSelectedCity()?.districts.orEmpty()
                .any { it.polygons?.coordinates != null }
            getAppComponent().navigateTo(
                ScreenFactory.locationListScreen(
                    title = getStringOrEmpty(R.string.location_districts),
                    items = districts,
                    requestKey = "REQUEST_DISTRICT",
                    updateDistrict = true,
                    showMap = hasPolygons
                ),
                false
            )
        }
    }

    private object OpenPickupAction {
        fun openPickupList() {
            getAppComponent().navigateTo(ScreenFactory.pickUpScreen(), false)
        }
    }
}
