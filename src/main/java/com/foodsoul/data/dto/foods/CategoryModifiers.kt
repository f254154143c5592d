/*
 * Modifier group with a selection type and count limits. clone makes a serialization deep copy, so
 * the modifier list is copied as well.
 */
package com.foodsoul.data.dto.foods

import com.foodsoul.data.dto.deepCopy
import java.io.Serializable

/**
 * Группа модификаторов
 */
class CategoryModifiers(
    val id: Int = 0,
    val name: String = "",
    val modifiers: List<Modifier>? = null,
    val selectType: SelectType = SelectType.ALL_UNLIMITED,
    val minimumCount: Int = 0,
    val maximumCount: Int = 0,
    val isRequired: Boolean = false
) : Serializable {

    fun clone(): CategoryModifiers = deepCopy()
}
