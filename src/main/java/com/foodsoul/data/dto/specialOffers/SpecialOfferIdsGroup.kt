package com.foodsoul.data.dto.specialOffers

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryFood
import java.io.Serializable

/**
 * Id параметров блюд и категорий; [itemsCart] и [categoriesFood] заполняет приложение по меню
 */
class SpecialOfferIdsGroup(
    val items: List<Int>? = null,
    val categories: List<Int>? = null
) : Serializable {
    /**
     * These are not constructor parameters, so they stay null until assigned.
     */
    var itemsCart: List<CartItem>? = null
    var categoriesFood: List<CategoryFood>? = null
}
