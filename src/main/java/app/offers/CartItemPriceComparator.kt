/*
 * Sorting is ascending, so the cheaper item comes first; both prices come from the same itemPrice
 * call with false.
 */
package app.offers

import com.foodsoul.data.dto.cart.CartItem

// Orders cart items by their price
class CartItemPriceComparator : Comparator<CartItem> {
    override fun compare(first: CartItem, second: CartItem): Int {
        return compareValues(
            BonusCalculator.itemPrice(first, false),
            BonusCalculator.itemPrice(second, false)
        )
    }
}
