/*
 * A cart line copied from a food and its chosen parameter, with its own count, free flag and offer
 * id. diffId hashes the parameter id, its cost, the selected modifiers (count above zero), the
 * free flag and the offer id. Two lines with the same choices therefore count as clones even when
 * their counts differ. refresh re-copies the menu data in place and keeps the count, free flag and
 * offer id.
 */
package com.foodsoul.data.dto.cart

import com.foodsoul.data.dto.deepCopy
import com.foodsoul.data.dto.foods.CartSettings
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.ItemBonuses
import java.io.Serializable
import java.util.Objects

/**
 * Позиция корзины: параметр блюда (со своими модификаторами и скидками) и количество
 */
class CartItem(food: Food, parameter: FoodParameter, var count: Int = 1) : Serializable {

    var name: String = food.name
        private set
    var categoryId: Int = food.categoryId
        private set
    var image: String? = food.image?.url
        private set
    var bonuses: ItemBonuses? = food.bonuses
        private set
    var cartSettings: CartSettings = food.cartSettings ?: CartSettings()
    var chosenParameter: FoodParameter = parameter.clone()
        private set
    var isFreeItem: Boolean = false
    var offerId: String? = null
    var timestampCreate: Long = 0

    val parameterId: Int
        get() = chosenParameter.parameterId

    val description: String
        get() = chosenParameter.fullDescription

    /** Постоянный идентификатор позиции: параметр, модификаторы, подарок и акция */
    val diffId: Int
        get() = hashWithOfferId(withCount = false, withOfferId = true)

    /**
     * When withCount or withOfferId is false, null is put in its slot, so that field drops out of
     * the hash. Example: two lines with the same parameter and modifiers but counts 1 and 3 hash
     * equally when withCount is false.
     */
    fun hashWithOfferId(withCount: Boolean, withOfferId: Boolean): Int = Objects.hash(
        parameterId,
        chosenParameter.cost,
        chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }
            .filter { it.count > 0 }.map { listOf(it.id, it.count, it.cost) },
        isFreeItem,
        if (withCount) count else null,
        if (withOfferId) offerId else null
    )

    fun isClone(other: CartItem): Boolean = diffId == other.diffId

    fun incCount() {
        count++
    }

    fun decCount() {
        // Not clamped at zero, unlike Food.decParameterCount.
        count--
    }

    fun refresh(food: Food, parameter: FoodParameter) {
        name = food.name
        categoryId = food.categoryId
        image = food.image?.url
        bonuses = food.bonuses
        // Keeps the current cart settings when the food has none.
        food.cartSettings?.let { cartSettings = it }
        chosenParameter = parameter.clone()
    }

    /**
     * A serialization copy, so the chosen parameter and its modifier lists are copied too.
     */
    fun clone(): CartItem = deepCopy()

    fun clearItemOffers() = chosenParameter.clearItemOffers()

    fun addSpecialOffers(offer: CartSpecialOffer) = chosenParameter.addSpecialOffers(offer)
}
