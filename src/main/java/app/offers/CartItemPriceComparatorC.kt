package app.offers

import com.foodsoul.data.dto.cart.CartItem

// Orders cart items by their price
class CartItemPriceComparatorC<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues(
            PriceCalculator.getPrice(first as CartItem, false),
            PriceCalculator.getPrice(second as CartItem, false)
        )
    }
}
