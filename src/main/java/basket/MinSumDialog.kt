/*
 * Builds a two-button dialog telling the user the cart is short of the minimum order sum. The
 * message is worked out once, while the object is constructed, from the cart, the pickup selection
 * and the bonuses the cart will spend; show() only displays the prepared dialog. Both buttons read
 * the listener only when clicked, so it can be assigned any time before the user taps.
 */
package basket

import android.app.Dialog
import android.content.Context
import app.core.CartManager
import app.dialog.addButton
import app.offers.BonusCalculator
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.util.DialogUtils
import app.util.formatCurrency
import app.util.getStringOrEmpty
import ru.FoodSoul.KrasnodarNet.R

class MinSumDialog(context: Context, basket: CartManager) {

    var listener: MinSumListener? = null

    /**
     * Built in the property initializer, so the text reflects the cart at construction time and
     * later cart changes do not update it.
     */
    private val dialog: Dialog = DialogUtils.createDialog(
        context,
        message = getMessage(
            basket = basket,
            isPickupModeActive = LocationPrefs.isPickupSelected(),
            bonusesToPay = basket.bonusesToPay
        )
    ) {
        addButton(
            getStringOrEmpty(R.string.general_go_to_menu)
        ) {
            listener?.onGoToMenu()
        }

        addButton(
            getStringOrEmpty(R.string.general_good)
        ) {
            listener?.onConfirm()
        }
    }

    private fun getMessage(
        basket: CartManager,
        isPickupModeActive: Boolean,
        bonusesToPay: Double
    ): String {
        // Collects names of items whose minimumSum flag is false, each followed by ", ", e.g.
        // "Soup, Tea, "; no such items gives an empty string.
        val restrictedItems = basket.cartItems.filter { !it.cartSettings.minimumSum }.joinToString(separator = "") { "${it.name}, " }
        // Shortfall is the minimum for the current mode minus the cart amount left after bonuses,
        // e.g. 500 − 350 = 150, which is then formatted as currency.
        val sumRequired = BonusCalculator.minimumOrderSum(isPickupModeActive) -
                BonusCalculator.amountAfterBonuses(basket, bonusesToPay = bonusesToPay)
        val sumRequiredInString = sumRequired.formatCurrency()
        // The generic text is used when no item is restricted, otherwise the text naming the
        // items; a space plus the bonuses note is appended only when bonus settings exist and
        // their minimumSum is false, so null settings add nothing.
        return (if (restrictedItems.isEmpty()) {
            getStringOrEmpty(R.string.basket_min_sum_error).format(sumRequiredInString)
        } else {
            // drop the trailing ", " separator
            getStringOrEmpty(R.string.basket_min_sum_error_in_price).format(
                restrictedItems.substring(0, restrictedItems.length - 2), sumRequiredInString
            )
        }) + if (SettingsPrefs.bonusesSettings?.minimumSum == false) {
            " ${getStringOrEmpty(R.string.basket_min_sum_error_bonuses)}"
        } else {
            ""
        }
    }

    fun show() {
        dialog.show()
    }

    interface MinSumListener {
        fun onConfirm()
        fun onGoToMenu()
    }
}
