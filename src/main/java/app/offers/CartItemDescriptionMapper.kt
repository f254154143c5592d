/*
 * Formats a cart item as its name, a dash, then the chosen parameter's full description.
 */
package app.offers

import com.foodsoul.data.dto.cart.CartItem

internal object CartItemDescriptionMapper : (CartItem) -> CharSequence {
    override fun invoke(it: CartItem): CharSequence {
        return it.name + " - " + it.chosenParameter.fullDescription
    }
}
