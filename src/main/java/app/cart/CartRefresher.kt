package app.cart

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Modifier

object CartRefresher {

    /**
     * Counts are cleared first so only surviving cart items set them again. An item is removed as
     * soon as one food rejects it; later foods are not visited for that item.
     */
    private fun filterCartItems(foods: List<Food>, cartItems: MutableList<CartItem>) {
        clearParameterCounts(foods)
        cartItems.removeAll { cartItem -> foods.any { food -> !matchesCartItem(food, cartItem) } }
    }

    /**
     * Clears the parameter counts of all foods.
     */
    private fun clearParameterCounts(foods: List<Food>) {
        for (food in foods) {
            food.clearParameterCount()
        }
    }

    private fun matchesCartItem(food: Food, cartItem: CartItem): Boolean {
        // Throws if any food has null parameters.
        for (parameter in food.parameters!!) {
            // Foods without this parameter never reject the cart item.
            if (parameter.parameterId != cartItem.parameterId) continue

            food.chosenParameterPosition = food.parameters!!.indexOfFirst {
                it.parameterId == cartItem.parameterId
            }.takeIf { it != -1 } ?: continue

            // collect the modifiers of all groups, skipping groups without modifiers
            val itemModifiers: List<Modifier> = food.chosenParameter.categoryModifiers
                ?.mapNotNull { it.modifiers }
                ?.flatten() ?: emptyList()
            val cartItemModifiers: List<Modifier> = cartItem.chosenParameter.categoryModifiers
                ?.mapNotNull { it.modifiers }
                ?.flatten() ?: emptyList()

            // if the cart item has a selected modifier that the actual item no longer has,
            // drop the cart item
            cartItemModifiers.filter { it.count != 0 }
                    .forEach { modifier ->
                        // match modifier by id
                        itemModifiers.find { item -> item.id == modifier.id } ?: return false
                    }

            // free items keep a zero parameter count
            if (itemModifiers.isEmpty() && !cartItem.isFreeItem) {
                // Assigned rather than added, so among cart items with the same parameter the last
                // one wins.
                food.parameterCount = cartItem.count
            }
            // A null cartSettings leaves the cart item's settings as they were.
            food.cartSettings?.let {
                cartItem.cartSettings = it
            }
        }
        return true
    }

    fun refreshCart(categories: List<CategoryFood>, cartItems: MutableList<CartItem>) {
        val foods = FoodFlattener.flattenFoods(categories)
        // No foods: the cart and parameter counts are left untouched.
        if (foods.isEmpty()) return
        filterCartItems(foods, cartItems)
    }
}
