/*
 * Disables the shared dialog's action button and sets its title to buttonTitle.
 */
package app.offers

import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import java.util.concurrent.atomic.AtomicReference

internal class DialogDismisser(
    private val dialogRef: AtomicReference<BottomDialog?>,
    private val buttonTitle: String
) : () -> Unit {
    override fun invoke() {
        // The reference must already hold a dialog, or !! throws.
        dialogRef.get()!!.updateActionButton(false, buttonTitle)
    }
}
