/*
 * Menu category that can hold dishes and nested categories. For the expandable list it acts both
 * as the parent of its foods and as the grandparent of its subcategories, and its id serves as the
 * unique parameter.
 */
package com.foodsoul.data.dto.foods

import expandable.wrapper.ExpandableGrandParent
import expandable.wrapper.ExpandableParent
import java.io.Serializable

/**
 * Категория меню; parentId = 0 у корневых
 */
class CategoryFood(
    val id: Int = 0,
    var index: Int = 0,
    val parentId: Int = 0,
    val name: String = "",
    var foods: MutableList<Food>? = null,
    var subCategories: MutableList<CategoryFood>? = null,
    val published: Boolean = true,
    private val custom: Boolean = false
) : ExpandableParent<Food>, ExpandableGrandParent<CategoryFood, Food>, Serializable {

    val isNotExistsParent: Boolean
        get() = parentId == 0

    override fun getUniqueParameter(): Int = id

    override fun getChildList(): List<Food>? = foods

    override fun getParentList(): List<CategoryFood>? = subCategories

    /**
     * Exposes the private custom flag to the expandable list.
     */
    override fun isCustom(): Boolean = custom
}
