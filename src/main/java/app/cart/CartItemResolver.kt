/*
 * Order items are resolved one at a time and each one either becomes a CartItem or is dropped.
 * resolveFood runs three checks in turn. First it finds a food by id or vendor code. Then it
 * matches each stored modifier to a branch group that the chosen parameter allows. Last it checks
 * the per-group totals before copying counts onto the parameter. hasInvalidModifiers and
 * rebuildCartItem work on existing cart items instead, and both share ModifierLinker for attaching
 * groups.
 */
package app.cart

import app.offers.ModifierLimits
import app.util.isNullOrEmpty
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.foods.SelectType
import com.foodsoul.data.dto.history.CartOrder
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.data.ws.response.BranchDataResponse

/**
 * Resolves [CartItem]s from historical [CartOrder] data by matching them
 * against the current server state in a [BranchDataResponse].
 *
 * An item is matched with its current server position. If matched, its stored modifiers
 * are checked against the current ones. If the item is not published or
 * the modifiers are not valid, the item's names are added to the namesNotAdded list.
 */
object CartItemResolver {

    /**
     * Two items count as the same only when hashWithOfferId(false, false) gives equal values for
     * both; nothing else is compared.
     */
    fun isSameCartItem(cart: CartItem, actualCartItem: CartItem): Boolean {
        if (cart.hashWithOfferId(false, false) !=
            actualCartItem.hashWithOfferId(false, false)
        ) return false

        return true
    }

    /**
     * Searches response.getItems(withPublished) in order for the first food with any parameter
     * whose parameterId equals the item's. It returns null for a null item, a null response or no
     * match. No clone is made here, unlike findFoodForItem.
     */
    fun findFoodByParameter(
        item: CartItem?, response: BranchDataResponse?,
                            withPublished: Boolean): Food? {
        if (item == null) return null
        val foods = response?.getItems(withPublished)?.firstOrNull { f ->
            f.parameters?.any { it.parameterId == item.parameterId }
                ?: false
        }
        return foods
    }


    /**
     * Keeps the order's item order. Items that resolve to null are left out, so the result can be
     * shorter than cartOrder.items.
     */
    fun buildCartItems(
            cartOrder: CartOrder,
            namesNotAdded: ArrayList<String>?,
            response: BranchDataResponse
    ): List<CartItem> {
        return cartOrder.items
                .mapNotNull { resolveCartItem(it, namesNotAdded, response) }
    }

    private fun resolveCartItem(
            item: CartOrderItem,
            namesNotAdded: ArrayList<String>?,
            response: BranchDataResponse
    ): CartItem? {
        val food = resolveFood(item, namesNotAdded, response) ?: return null
        // chosenParameter is the parameter that findFoodForItem selected by position, and the cart
        // count is the order item's count.
        return CartItem(food, food.chosenParameter, item.count)
    }

    private fun resolveFood(
            loopItem: CartOrderItem,
            namesNotAdded: ArrayList<String>?,
            response: BranchDataResponse
    ): Food? {
        val food = findFoodForItem(loopItem, response)?.clone()

        // A missing or unpublished food drops the item before any modifier is looked at.
        if (food == null || !food.isPublished) {
            addNotAddedNames(loopItem, namesNotAdded)
            return null
        }

        val itemModifiers = loopItem.modifiers

        // An item stored without modifiers fails only when its parameter requires modifiers;
        // otherwise it skips every group check and is returned as found.
        if ((itemModifiers == null || itemModifiers.isEmpty())
                && food.chosenParameter.isRequiredModifiers) {
            addNotAddedNames(loopItem, namesNotAdded)
            return null
        }

        if (itemModifiers != null && itemModifiers.isNotEmpty()) {
            // the branch has no modifiers at all, so the item's modifiers can't be matched
            if (response.modifiers?.isEmpty() == true) {
                addNotAddedNames(loopItem, namesNotAdded)
                return null
            }

            // pair each matched modifier copy with the id of its group
            val founded: MutableList<Pair<Modifier, Int>> = ArrayList()
            // Each stored modifier must match a branch modifier by id, or by an equal non-null
            // vendor code, and that branch modifier must sit in a group listed in the chosen
            // parameter's modifiersGroupsId. A match in a group that is not allowed keeps the
            // search going, and one unmatched modifier drops the whole item.
            for (modifier in itemModifiers) {

                val modifiersGroups = response.modifiers ?: emptyList()
                var finded: Modifier? = null

                for (modifiersGroup in modifiersGroups) {
                    // find exists modifier in group
                    val modifiers = modifiersGroup.modifiers ?: emptyList()
                    for (mod in modifiers) {
                        if (modifier.id == mod.id || (modifier.vendorCode != null && modifier.vendorCode == mod.vendorCode)) {
                            if (food.chosenParameter.modifiersGroupsId?.contains(modifiersGroup.id) == true) {
                                // The current branch modifier is cloned and given the stored
                                // count, so founded pairs current modifier data with the order's
                                // quantities.
                                val m = mod.clone().apply { itemCount = modifier.count }
                                Pair(m, modifiersGroup.id)
                                    .also { founded.add(it) }
                                finded = m
                                break
                            }
                        }

                    }
                    if (finded != null) {
                        // stop searching the other groups
                        break
                    }
                }

                if (finded == null) {
                    addNotAddedNames(loopItem, namesNotAdded)
                    return null
                }

            }

            var isOutOfRange = false
            val groupsId = food.chosenParameter.modifiersGroupsId ?: emptyList<Int>()
            for (groupId in groupsId) {
                val categoryModifiers = response.modifiers ?: emptyList()
                for (category in categoryModifiers) {
                    if (category.id == groupId) {

                        // count sums the matched modifiers of this group, e.g. counts 1 and 2 give
                        // 3. The group is out of range in these cases: ONE_ONE with count above 1;
                        // ALL_ONE with count above the group's modifier total or any single
                        // modifier above 1; a positive minimumCount not reached; a maximumCount of
                        // 1 or more that count exceeds (maximum 2 with count 3 fails, maximum 0
                        // never limits); or a required group with count 0.
                        var count = 0
                        var hasManyGroupModifiers = false
                        founded
                                .forEach {
                                    if (it.second == groupId) {
                                        val item = it.first
                                        count += item.count
                                        if (item.count > 1 &&
                                                category.selectType == SelectType.ALL_ONE) {
                                            // a single modifier is selected more than once
                                            hasManyGroupModifiers = true
                                        }
                                    }
                                }

                            // selected count doesn't fit the group's select type or limits
                            isOutOfRange =
                                    !((count <= 1 || category.selectType != SelectType.ONE_ONE) &&
                                    (category.selectType != SelectType.ALL_ONE ||
                                            count <= (category.modifiers?.size ?: 0)) &&

                                    (category.minimumCount <= 0 || count >= category.minimumCount) &&
                                    category.maximumCount !in 1 until count &&


                                    (!category.isRequired || count > 0)) ||
                                    hasManyGroupModifiers
                            if (isOutOfRange) break
                        }

                }
                // The flag stops both loops at the first out-of-range group.
                if (isOutOfRange) {
                    break
                }
            }

            if (isOutOfRange) {
                addNotAddedNames(loopItem, namesNotAdded)
                return null
            }



            // copy the matched counts onto the parameter's modifiers and check required groups
            val categoriesModifiers = food.chosenParameter.categoryModifiers
            if (categoriesModifiers != null) {
                for (categoryModifiers in categoriesModifiers) {
                    val modifiers = categoryModifiers.modifiers
                    var isEnabledOne = false
                    // Each parameter modifier takes the count of the first founded entry matching
                    // by vendor code or id, and 0 when none matches, so earlier counts on these
                    // modifiers are overwritten.
                    modifiers?.forEach { mod ->
                        val item = founded.firstOrNull { selectModifier ->
                            (selectModifier.first.vendorCode != null && selectModifier.first.vendorCode == mod.vendorCode) ||
                                    selectModifier.first.id == mod.id
                        }?.first
                        val count = item?.count ?: 0
                        mod.itemCount = count
                        if (count > 0) {
                            isEnabledOne = true
                        }
                    }
                    // A required group in which no modifier got a count above zero drops the item.
                    if (categoryModifiers.isRequired && !isEnabledOne) {
                        addNotAddedNames(loopItem, namesNotAdded)
                        return null
                    }
                }
            }
            return food
        }

        // Reached only by items with no stored modifiers whose parameter does not require any.
        return food
    }

    /**
     * Returns a clone of the first food in response.getItems() with a parameter matching the order
     * item. A match is either parameterId equal to the item's id, or both vendor codes non-empty
     * and equal.
     */
    private fun findFoodForItem(loopItem: CartOrderItem,
                        response: BranchDataResponse): Food? {
        val foods = response.getItems() ?: return null
        if (foods.isNullOrEmpty()) return null
        val item = foods.firstNotNullOfOrNull { food ->
            val parameters: List<FoodParameter> = food.parameters ?: emptyList()
            // any() stops at the first match, so index ends on the matched parameter, e.g. a match
            // on the third parameter leaves 2.
            var index = -1

            val hasFound = parameters.any { parameter ->
                index++
                parameter.parameterId == loopItem.id ||
                        !parameter.vendorCode.isNullOrEmpty() &&
                        !loopItem.vendorCode.isNullOrEmpty() &&
                        parameter.vendorCode == loopItem.vendorCode

            }

            if (hasFound) food.clone().apply {
                // Branch groups are linked onto the clone only when the chosen parameter has no
                // groups yet.
                if (chosenParameter.categoryModifiers == null) {
                    response.modifiers?.let { categories ->
                        ModifierLinker()
                            .attachModifierGroups(this, categories)
                    }
                }
                chosenParameterPosition = index

                // The matched parameter's itemCount takes the order item's count.
                chosenParameter.itemCount = loopItem.count
            }
            else null
        }
        return item
    }


    /**
     * Returns true if any modifier group of [foodParameter] is not satisfied by [cartItemModifiers].
     */
    fun hasInvalidModifiers(foodParameter: FoodParameter,
                          cartItemModifiers: List<Modifier>?
                         ): Boolean {

        foodParameter.categoryModifiers?.forEach itemParameter@{ categoryModifiers ->
            var count = 0
            // For each modifier in the group, only the first cart modifier that sameWithModifier
            // matches adds its count.
            categoryModifiers.modifiers?.forEach { mod ->
                cartItemModifiers?.firstOrNull { item ->
                    item.sameWithModifier(mod)
                }?.let { count += it.count }
            }

            val modifierCount = ModifierLimits.limitOf(categoryModifiers)
            // A group is valid when its minimum and maximum are both 0, or when it is optional
            // with nothing selected. Otherwise count must lie between minimumCount and the
            // ModifierLimits limit, and a required group needs count above 0. For example, minimum
            // 1 with limit 3 and count 4 is invalid.
            val isItemValid = categoryModifiers.minimumCount == 0 &&
                    categoryModifiers.maximumCount == 0 ||
                    !categoryModifiers.isRequired && count == 0 ||
                    (!categoryModifiers.isRequired || count != 0) &&
                            modifierCount >= count &&
                            categoryModifiers.minimumCount <= count
            if (!isItemValid) return true

        }
        // No groups, or null categoryModifiers, give false.
        return false
    }

    /**
     * Rebuilds [cart] from the current [food]: links the modifier groups, copies the selected
     * modifier counts from the cart and keeps the cart's free flag, offer id and creation time.
     */
    fun rebuildCartItem(cart: CartItem, food: Food, parametersCount: Int,
                        response: BranchDataResponse): CartItem {

        with(ModifierLinker()) {
            response.modifiers?.let { categories ->
                val modifiersIndexed = indexById(categories)
                // Every parameter of food gets its current groups before counts are copied. These
                // groups are the same objects held in response.modifiers, so the itemCount writes
                // below land on them.
                assignModifierGroups(food, categories, modifiersIndexed)

                cart.chosenParameter.categoryModifiers?.forEach found@{ categoryModifiers ->
                    categoryModifiers.modifiers?.forEach modifier@{ modifier ->
                        val categoriesModifiers = food.chosenParameter.categoryModifiers
                        // Only positive counts are copied, matched first by group id and then by
                        // modifier id. Selections whose group or modifier is no longer present are
                        // skipped.
                        if (modifier.count > 0 && categoriesModifiers != null) {
                            categoriesModifiers
                                .find { it.id == categoryModifiers.id }
                                ?.modifiers?.find { it.id == modifier.id }
                                ?.let { it.itemCount = modifier.count }
                        }

                    }
                }
            }

        }

        // parametersCount, not the cart's own count, becomes the new item's count.
        return CartItem(food, food.chosenParameter, parametersCount).apply {
            isFreeItem = cart.isFreeItem
            offerId = cart.offerId
            timestampCreate = cart.timestampCreate
        }
    }

    /**
     * Does nothing when namesNotAdded is null. Otherwise it appends the item name (an empty string
     * when null) and then each stored modifier name, so one dropped item can add several entries.
     */
    private fun addNotAddedNames(
            item: CartOrderItem,
            namesNotAdded: ArrayList<String>?
    ) {
        namesNotAdded ?: return
        namesNotAdded.add(item.name ?: "")
        item.modifiers?.forEach { namesNotAdded.add(it.name) }
    }
}
