package app.offers

import com.foodsoul.data.dto.cart.CartItem

// Orders cart items by their price
class CartItemPriceComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues(
            BonusCalculator.itemPrice(first as CartItem, false),
            BonusCalculator.itemPrice(second as CartItem, false)
        )
    }
}
