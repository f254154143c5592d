/*
 * Wraps one modifier together with the category it belongs to, so the modifiers list can show it
 * as its own row and tell rows apart through the DiffItem id and hash.
 */
package menu.modifiers

import app.diff.DiffItem
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Modifier
import kotlin.random.Random

/**
 * Обёртка над [Modifier]
 */
class ModifierItem(
    val categoryModifiers: CategoryModifiers,
    val modifier: Modifier
) : DiffItem {

    /**
     * Rows are matched by modifier id alone, so the same modifier counts as the same row across
     * list updates.
     */
    override val diffId: Int
        get() = modifier.id

    // Always differs, so the item is rebound on every list update
    override val hash: Int
        get() = Random.nextInt()

    /**
     * Equality and hashCode compare both wrapped objects but ignore the random hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModifierItem) return false

        if (categoryModifiers != other.categoryModifiers) return false
        if (modifier != other.modifier) return false

        return true
    }

    override fun hashCode(): Int {
        var result = categoryModifiers.hashCode()
        result = 31 * result + modifier.hashCode()
        return result
    }

    override fun toString(): String {
        return "ModifierItem(categoryModifiers=$categoryModifiers, modifier=$modifier)"
    }
}
