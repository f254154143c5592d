/*
 * Links branch modifier groups onto food parameters. The groups are indexed by id in a
 * SparseArray. Each parameter that has modifiersGroupsId then gets categoryModifiers rebuilt from
 * the indexed groups, in the order of its id list. attachModifierGroups handles a single food and
 * attachModifiersToFoods handles many, and both index first and then assign.
 */
package app.cart

import android.util.SparseArray
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food

class ModifierLinker {

    /**
     * Indexes the modifier groups by their id.
     */
    fun indexById(categoryModifiers: List<CategoryModifiers>): SparseArray<CategoryModifiers> {
        // A later group with the same id replaces the earlier one in the index.
        val categoriesModifiers = SparseArray<CategoryModifiers>()
        for (cm in categoryModifiers) {
            val id = cm.id
            categoriesModifiers.put(id, cm)
        }
        return categoriesModifiers
    }

    fun attachModifierGroups(food: Food?,
                             categoryModifiers: List<CategoryModifiers>?
    ) {
        // A null food or null group list leaves everything untouched.
        val item = food ?: return
        val categoriesModifiers = categoryModifiers ?: return
        val indexed = indexById(categoriesModifiers)
        assignModifierGroups(item, categoriesModifiers, indexed)
    }

    /**
     * Assigns [CategoryModifiers] groups to each parameter of [food] by the parameter's group ids.
     */
    fun assignModifierGroups(
            food: Food,
            categoryModifiers: List<CategoryModifiers>?,
            categoriesModifiers: SparseArray<CategoryModifiers>
    ) {
        if (categoryModifiers == null) {
            return
        }
        val group = food.parameters ?: return
        for (parameter in group) {
            // Parameters without group ids keep whatever categoryModifiers they already had.
            if (parameter.modifiersGroupsId == null) {
                continue
            }
            // Ids missing from the index are skipped, e.g. ids [3, 7] with only group 3 indexed
            // give a one-element list.
            parameter.categoryModifiers = parameter.modifiersGroupsId
                    ?.mapNotNull { groupId -> categoriesModifiers[groupId] }
        }
    }

    /**
     * Assigns modifier groups to the parameters of all [foods].
     */
    fun attachModifiersToFoods(foods: List<Food>,
                               categoryModifiers: List<CategoryModifiers>?) {
        if (categoryModifiers == null) return
        // The index is built once and shared by every food.
        val categoriesModifiers = indexById(categoryModifiers)

        for (food in foods) {
            assignModifierGroups(food, categoryModifiers, categoriesModifiers)
        }
    }
}
