/*
 * Enables the dialog's action button only while at least one free item is selected, passing
 * buttonTitle either way.
 */
package app.offers

import app.specialoffer.FreeItemsView
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import java.util.concurrent.atomic.AtomicReference

internal class SelectedItemsDialogUpdater(
    private val freeItemsView: FreeItemsView,
    private val dialogRef: AtomicReference<BottomDialog?>,
    private val buttonTitle: String
) : () -> Unit {
    override fun invoke() {
        val selectedItems = freeItemsView.selectedItems
        val dialog = dialogRef.get()
        // If the reference holds no dialog yet, the safe call skips the update.
        dialog?.updateActionButton(!selectedItems.isEmpty(), buttonTitle)
    }
}
