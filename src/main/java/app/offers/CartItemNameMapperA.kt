package app.offers

import com.foodsoul.data.dto.cart.CartItem

internal object CartItemNameMapperA : (CartItem) -> CharSequence {
    override fun invoke(it: CartItem): CharSequence {
        return it.name
    }
}
