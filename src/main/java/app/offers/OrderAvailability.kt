/*
 * Decides whether the user may start an order by combining shop open state from ShopStatus,
 * regional pre-order settings and the selected location mode from prefs. canOrder is the overall
 * gate, and checkAvailability runs it first. It then checks the selected mode and shows one dialog
 * on the first failure, returning false. Nothing is cached, so every call re-reads settings and
 * prefs.
 */
package app.offers

import android.content.Context
import com.foodsoul.data.dto.settings.PreOrderSettings
import com.foodsoul.data.dto.settings.isAlways
import com.foodsoul.data.dto.settings.isEnable
import com.foodsoul.data.dto.settings.isOnlyWork
import app.util.isNullOrEmpty
import app.util.showDialog
import app.util.showOrderUnavailableDialog
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.dialog.addOkButton
import ru.FoodSoul.KrasnodarNet.R

object OrderAvailability {
    val preOrderSettings: PreOrderSettings?
        get() = SettingsPrefs.regionalSettings?.preOrderSettings

    /**
     * While delivery is open, a pre-order also needs the always flag; while closed, it only needs
     * pre-orders enabled and not limited to working hours.
     */
    private fun preOrderDeliveryAllowed(): Boolean = isDeliveryOpen() && preOrderSettings.isEnable() && preOrderSettings.isAlways() ||
            !isDeliveryOpen() && preOrderSettings.isEnable() && !preOrderSettings.isOnlyWork()

    private fun preOrderPickupAllowed(): Boolean = isPickupOpen() && preOrderSettings.isEnable() && preOrderSettings.isAlways() ||
            !isPickupOpen() && preOrderSettings.isEnable() && !preOrderSettings.isOnlyWork()

    fun checkAvailability(context: Context): Boolean {
        if (!canOrder()) {
            context.showOrderUnavailableDialog()
            return false
        }
        val isPreOrderAllowed = isPreOrderAllowed()
        if (LocationPrefs.isPickupSelected() && !isPickupOpen() && !isPreOrderAllowed) {
            context.showDialog(R.string.error_shop_pickup_closed) { addOkButton {} }
            return false
        }
        if (LocationPrefs.isDistrictMode() && !isDeliveryOpen() && !isPreOrderAllowed) {
            context.showDialog(R.string.error_shop_delivery_closed) { addOkButton {} }
            return false
        }
        // Even when pickup is open or pre-orderable, it fails if no pickup addresses are stored.
        if (LocationPrefs.isPickupSelected() && LocationPrefs.getPickupAddresses().isNullOrEmpty()) {
            context.showDialog(R.string.personal_info_not_pickup_address) { addOkButton {} }
            return false
        }
        return true
    }

    fun isDeliveryOpen(): Boolean = ShopStatus.isDeliveryOpen()

    fun isPickupOpen(): Boolean = ShopStatus.isPickupOpen()

    /**
     * Only the currently selected mode is judged, so pickup pre-order rules apply whenever pickup
     * is selected.
     */
    fun isPreOrderAllowed(): Boolean = when {
        (LocationPrefs.isPickupSelected()) -> preOrderPickupAllowed()
        else -> preOrderDeliveryAllowed()
    }

    // Ordering is possible unless the app is blocked and either the requested mode is open or pre-orders are accepted
    fun canOrder(isPickupOrder: Boolean? = null): Boolean {
        val isBlockedApp = SettingsPrefs.regionalSettings?.info?.options?.isBlockApp == true
        // A null isPickupOrder accepts either open mode; with true, an open delivery is ignored,
        // so closed pickup plus pre-orders off returns false.
        return !isBlockedApp && (isDeliveryOpen() && isPickupOrder != true ||
                isPickupOpen() && isPickupOrder != false ||
                preOrderSettings.isEnable() && !preOrderSettings.isOnlyWork())
    }
}
