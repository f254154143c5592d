package basket

import android.app.Dialog
import android.content.Context
import app.core.CartManager
import app.dialog.addButton
import app.offers.BonusCalculator
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.util.createDialog
import app.util.formatCurrency
import app.util.getString
import ru.FoodSoul.KrasnodarNet.R

class MinSumDialog(context: Context, basket: CartManager) {

    var listener: MinSumListener? = null

    private val dialog: Dialog = context.createDialog(
        message = getMessage(
            basket = basket,
            isPickupModeActive = LocationPrefs.isPickupSelected(),
            bonusesToPay = basket.bonusesToPay
        )
    ) {
        addButton(
            getString(R.string.general_go_to_menu)
        ) {
            listener?.onGoToMenu()
        }

        addButton(
            getString(R.string.general_good)
        ) {
            listener?.onConfirm()
        }
    }

    private fun getMessage(
        basket: CartManager,
        isPickupModeActive: Boolean,
        bonusesToPay: Double
    ): String {
        val restrictedItems = basket.cartItems.filter { !it.cartSettings.minimumSum }.joinToString(separator = "") { "${it.name}, " }
        val sumRequired = BonusCalculator.instance.minimumOrderSum(isPickupModeActive) -
                BonusCalculator.instance.amountAfterBonuses(basket, priceBonus = bonusesToPay)
        val sumRequiredInString = sumRequired.formatCurrency()
        return (if (restrictedItems.isEmpty()) {
            getString(R.string.basket_min_sum_error).format(sumRequiredInString)
        } else {
            // drop the trailing ", " separator
            getString(R.string.basket_min_sum_error_in_price).format(
                restrictedItems.substring(0, restrictedItems.length - 2), sumRequiredInString
            )
        }) + if (SettingsPrefs.bonusesSettings?.minimumSum == false) {
            " ${getString(R.string.basket_min_sum_error_bonuses)}"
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
