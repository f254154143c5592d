/*
 * Computes the money discount on cart items from the special offers on each item's chosen
 * parameter. getDiscount takes the basket's filtered sum from BonusCalculator, adds up
 * getItemDiscount for the items whose cart settings allow a discount and that pass the filter,
 * caps the total at that sum, then rounds it to hundredths. getItemDiscount adds fixed offers as
 * amount times forCount, and applies percentage offers to the parameter cost and to each counted
 * modifier.
 */
package app.offers

import app.core.CartManager
import app.util.isNullOrEmpty
import app.util.roundToHundredths
import app.util.roundWithMode
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOfferType

object DiscountCalculator {
    fun getDiscount(basket: CartManager, filter: ((CartItem) -> Boolean)? = null): Double =
        calculateDiscount(basket, filter).roundToHundredths()

    private fun calculateDiscount(basket: CartManager, filter: ((CartItem) -> Boolean)?): Double {
        return BonusCalculator.sumFiltered(basket, filter).let { fullSum ->
            if (fullSum <= 0.0) return 0.0
            val discountedSum = sumDiscountedItems(basket) { cartItem ->
                cartItem.cartSettings.discount &&
                    (filter == null || filter(cartItem))
            }
            // The discount never exceeds the sum of the filtered items
            if (discountedSum > fullSum) fullSum else discountedSum
        }
    }

    private fun sumDiscountedItems(basket: CartManager, filter: ((CartItem) -> Boolean)?): Double {
        return basket.cartItems
            .let { if (filter == null) it else it.filter(filter) }
            .sumOf { getItemDiscount(it) }
    }

    fun getItemDiscount(item: CartItem): Double {
        if (item.isFreeItem) return 0.0
        val parameter = item.chosenParameter
        if (parameter.specialOffers.isNullOrEmpty()) return 0.0

        var discount = 0.0
        parameter.specialOffers.forEach { offer ->
            if (offer.discountAmount <= 0.0 || offer.showInOldPrice) return@forEach

            if (offer.type == CartSpecialOfferType.DISCOUNT_FIXED) {
                discount += offer.discountAmount.roundWithMode() * offer.forCount
            } else {
                // For example, discountAmount 10 and cost 250 give koef 0.1, so the base discount
                // is 25 after roundWithMode, times forCount.
                val koef = offer.discountAmount / 100
                val baseDiscount = (parameter.cost * koef).roundWithMode() * offer.forCount

                val modifiers = parameter.categoryModifiers
                    ?.flatMap { it.modifiers ?: emptyList() }
                    ?.filter { it.count > 0 }
                    .orEmpty()

                if (modifiers.isNullOrEmpty()) {
                    discount += baseDiscount
                    return@forEach
                }
                var modDiscount = 0.0
                modifiers.forEach { mod ->
                    val discountedModPrice =
                        (mod.getCalculatedPrice(parameter, false) * koef).roundWithMode()
                    modDiscount += discountedModPrice * mod.count
                }
                // Modifier discounts scale with forCount only when modifiersMultiplier is set;
                // otherwise they count once for each offer.
                if (item.cartSettings.modifiersMultiplier) modDiscount *= offer.forCount
                discount += baseDiscount + modDiscount
            }
        }
        // The result is never below zero.
        return if (discount < 0) 0.0 else discount
    }
}
