package app.offers

import app.dialog.DialogConfig
import app.dialog.addButton
import app.specialoffer.FreeItemsView
import app.util.getString
import ru.FoodSoul.KrasnodarNet.R

internal class CartDialogConfigurer(
    private val subtitle: String,
    private val freeItemsView: FreeItemsView,
    private val offerApplier: OfferApplier
) : (DialogConfig) -> Unit {
    override fun invoke(config: DialogConfig) {
        config.addButton(getString(R.string.menu_add), subtitle) {
            for (item in freeItemsView.selectedItems) {
                offerApplier.basket.addItem(item.clone())
            }
        }
        config.addButton(getString(R.string.general_cancel)) { }
    }
}
