/*
 * Builds the menu from a branch response and attaches modifiers to the items before the menu is
 * assembled. Null items or categories throw NullPointerException.
 */
package menu.factory

import app.cart.MenuBuilder
import app.cart.ModifierLinker
import com.foodsoul.data.dto.foods.MenuFood
import com.foodsoul.data.ws.response.BranchDataResponse

object MenuFoodFactory {
    fun build(response: BranchDataResponse, favoriteItems: List<Int>?): MenuFood {
        ModifierLinker().attachModifiersToFoods(response.getItems()!!, response.modifiers)
        return MenuBuilder().createMenu(response.getItems()!!, response.categories!!, favoriteItems)
    }
}
