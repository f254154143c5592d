/*
 * Fills a dialog with an add button, shown with the subtitle, and a cancel button whose action is
 * empty.
 */
package app.offers

import app.dialog.DialogConfig
import app.dialog.addButton
import app.specialoffer.FreeItemsView
import app.util.getStringOrEmpty
import ru.FoodSoul.KrasnodarNet.R

internal class CartDialogConfigurer(
    private val subtitle: String,
    private val freeItemsView: FreeItemsView,
    private val offerApplier: OfferApplier
) : (DialogConfig) -> Unit {
    override fun invoke(config: DialogConfig) {
        config.addButton(getStringOrEmpty(R.string.menu_add), subtitle) {
            // The selection is read when the button is pressed, not when the dialog is configured;
            // an empty selection adds nothing.
            for (item in freeItemsView.selectedItems) {
                offerApplier.basket.addCartItem(item.clone())
            }
        }
        config.addButton(getStringOrEmpty(R.string.general_cancel)) { }
    }
}
