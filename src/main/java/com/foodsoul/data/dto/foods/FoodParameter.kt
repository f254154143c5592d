/*
 * Models one priced variant of a dish, with its modifier groups, the counts selected in them and
 * the special offers attached to it. Selection state lives in each modifier's itemCount, reached
 * through categoryModifiers. Offers are appended by addSpecialOffers and wiped by clearItemOffers,
 * so recalculating offers means clearing first. Pricing runs through applyOldPriceOffers:
 * getCalculatedPriceFull applies it to the base cost, and Modifier.getCalculatedPrice applies it
 * to each modifier cost without fixed discounts.
 */
package com.foodsoul.data.dto.foods

import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.foodsoul.data.dto.deepCopy

/**
 * Параметр (размер, вес) блюда со своей ценой и группами модификаторов
 */
class FoodParameter(
    val parameterId: Int = 0,
    val vendorCode: String? = null,
    val cost: Double = 0.0,
    val bonuses: Double = 0.0,
    val fullDescription: String = "",
    val modifiersGroupsId: List<Int>? = null
) : Macros() {

    /**
     * Null and empty both mean no modifiers, because every getter below goes through orEmpty or
     * isNullOrEmpty.
     */
    var categoryModifiers: List<CategoryModifiers>? = null
    var itemCount: Int = 0
    private val offers: MutableList<CartSpecialOffer> = ArrayList()

    val count: Int
        get() = itemCount

    val specialOffers: List<CartSpecialOffer>
        get() = offers

    /**
     * Holds only modifiers with a positive count, taken across all groups in group order;
     * sameWithParameter compares these lists in that order.
     */
    private val selectedModifiers: List<Modifier>
        get() = categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }

    /** Количество выбранных модификаторов */
    val modifiersCount: Int
        get() = selectedModifiers.sumOf { it.count }

    val isRequiredModifiers: Boolean
        get() = categoryModifiers.orEmpty().any { it.isRequired }

    val isHaveModifiers: Boolean
        get() = !categoryModifiers.isNullOrEmpty()

    fun clone(): FoodParameter = deepCopy()

    fun clearModifiers() {
        // Resets counts in place and leaves the group list itself untouched.
        categoryModifiers?.forEach { group -> group.modifiers?.forEach { it.itemCount = 0 } }
    }

    /** Тот же параметр с теми же выбранными модификаторами */
    fun sameWithParameter(other: FoodParameter): Boolean =
        parameterId == other.parameterId &&
                selectedModifiers.map { it.id to it.count } == other.selectedModifiers.map { it.id to it.count }

    fun clearItemOffers() = offers.clear()

    fun addSpecialOffers(offer: CartSpecialOffer) {
        offers.add(offer)
    }

    /** Цена с учётом скидок, которые показываются зачёркнутой старой ценой; без [withFixed] — только процентных */
    fun applyOldPriceOffers(price: Double, withFixed: Boolean = true): Double {
        var result = price
        // Offers apply one after another in insertion order, so the order changes the result: cost
        // 500 with fixed 100 then 10% gives 360, while 10% then fixed 100 gives 350.
        offers.filter { it.showInOldPrice && (withFixed || it.type != CartSpecialOfferType.DISCOUNT_FIXED) }.forEach {
            result = if (it.type == CartSpecialOfferType.DISCOUNT_FIXED) result - it.discountAmount
            else result - result * it.discountAmount / 100
        }
        // Clamped so that a large fixed discount never yields a negative price.
        return if (result < 0) 0.0 else result
    }

    fun getCalculatedPriceFull(
        forCount: Int,
        withModifiers: Boolean,
        useOriginalPrice: Boolean,
        modifiersMultiplier: Boolean
    ): Double {
        // Example: cost 200 with one 10% offer and forCount 3 gives 180 × 3 = 540.
        val price = (if (useOriginalPrice) cost else applyOldPriceOffers(cost)) * forCount
        if (!withModifiers) return price
        val modifiersPrice = selectedModifiers.sumOf { it.getCalculatedPrice(this, useOriginalPrice) * it.count }
        // modifiersMultiplier decides whether modifier totals scale with forCount: a modifier
        // costing 50 at count 2 adds 100 once, or 300 when forCount is 3 and the flag is on.
        return price + if (modifiersMultiplier) modifiersPrice * forCount else modifiersPrice
    }
}
