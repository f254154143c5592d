/*
 * Handles a picked cart item by closing the shared bottom dialog, then opening the modifiers cart
 * screen for a clone of that item.
 */
package app.offers

import app.navigation.ScreenFactory
import app.util.getRouter
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import java.util.concurrent.atomic.AtomicReference

internal class CartItemAddHandler(
    private val dialogRef: AtomicReference<BottomDialog?>
) : (CartItem) -> Unit {
    override fun invoke(cartItem: CartItem) {
        // The reference must already hold a dialog by now, or !! throws.
        dialogRef.get()!!.dismissDialog()
        val item = cartItem.clone()
        getRouter().navigateTo(ScreenFactory.modifiersCartScreen(item), false)
    }
}
