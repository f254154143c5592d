/*
 * Holds the basket's cart items, which may be null, and three special-offer lists, each starting
 * as a new empty mutable list.
 */
package app.core

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.specialOffers.SpecialOffer

data class BasketCache(
    val items: List<CartItem>?,
    val autoSpecialOffers: MutableList<SpecialOffer>? = mutableListOf(),
    val promoSpecialOffers: MutableList<SpecialOffer>? = mutableListOf(),
    val freeItemOffersWithoutItemsInBasket: MutableList<SpecialOffer>? = mutableListOf()
)
