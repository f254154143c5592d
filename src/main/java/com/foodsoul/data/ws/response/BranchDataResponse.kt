/*
 * Branch data response: categories and dishes travel in the generic data payload, while labels,
 * modifiers, regional settings and offers sit next to it. menuFood is marked transient, so
 * serialization that honours transient fields skips it and the app must build it again.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.MenuFood
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.dto.specialOffers.SpecialOffer

/**
 * Данные филиала: категории и блюда (в data), метки, модификаторы, региональные настройки, акции
 */
class BranchDataResponse(
    val labels: List<Label>? = null,
    val modifiers: List<CategoryModifiers>? = null,
    val regionalSettings: RegionalSettings? = null,
    val specialOffers: List<SpecialOffer>? = null
) : BaseResponse<BranchData>() {

    /** Меню, собранное приложением */
    @Transient
    var menuFood: MenuFood? = null

    /**
     * Null when data is absent.
     */
    val categories: MutableList<CategoryFood>?
        get() = data?.categoryFoods

    /**
     * Without onlyPublished this returns the stored list itself; with it, a new filtered
     * ArrayList. Edits to the result reach the response only in the first case.
     */
    fun getItems(onlyPublished: Boolean = false): MutableList<Food>? =
        if (onlyPublished) data?.items?.filterTo(ArrayList()) { it.isPublished } else data?.items
}

class BranchData(
    val categoryFoods: MutableList<CategoryFood>? = null,
    val items: MutableList<Food>? = null
)
