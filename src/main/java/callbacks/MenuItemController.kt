/*
 * Lets a caller switch the current menu item, with optional forcing and container clearing.
 */
package callbacks

import com.foodsoul.data.dto.leftmenu.MenuTypeItem

interface MenuItemController {
    fun setCurrentItem(typeItem: MenuTypeItem, force: Boolean = false, clearContainer: Boolean = true)
}
