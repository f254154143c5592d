/*
 * Shows foods grouped under grandparent and parent categories through ExpandableAdapter, which
 * supplies the flattened items list of wrappers and calls the create and bind hooks here. Child
 * rows bind a Food with its favourite state and the cart. Category rows bind a CategoryFood.
 * Legacy rows show a category title, and a parent's title is prefixed with its grandparent's name.
 * findCategoryForPosition and findPositionOfCategory map between list positions and categories by
 * scanning items.
 */
package app.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.CartManager
import app.menu.holder.CategoryGroupViewHolder
import app.menu.holder.EmptyCategoryViewHolder
import app.menu.holder.GrandparentCategoryViewHolder
import app.menu.holder.ParentCategoryViewHolder
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import expandable.ExpandableAdapter
import expandable.type.WrapperPosition
import favorites.FavoriteStore
import legacy.LegacyViewHolder
import ru.FoodSoul.KrasnodarNet.R

class FoodSectionAdapter(
    var listener: FoodItemView.Listener,
    var favoriteRepository: FavoriteStore,
    var basket: CartManager
) : ExpandableAdapter<
    // base data type
    Food,
    // data types for sections
    CategoryFood, CategoryFood,
    // view holders
    CategoryGroupViewHolder, CategoryGroupViewHolder
        >() {

    // Returns the category of the last category-bearing row at or before position, preferring a
    // wrapper's grandparent over its parent. For example, with categories at indexes 0 and 5,
    // position 3 yields the one at 0 and position 7 the one at 5. When there are two or more
    // pairs, a position before the first one gives null. A single pair is returned for any
    // position.
    fun findCategoryForPosition(position: Int): CategoryFood? {
        val childIndextList: List<Pair<CategoryFood, Int>> = items.mapIndexedNotNull { index, wrapper ->
            (wrapper.grandParent ?: wrapper.parent)?.let { category -> category to index }
        }

        if (childIndextList.isEmpty()) return null
        else if (childIndextList.size == 1) return childIndextList[0].first

        var targetCategory: CategoryFood? = null
        // Pairs are in ascending index order, so the loop keeps the latest pair not past position
        // and stops at the first pair beyond it.
        for (info in childIndextList) {
            if (position >= info.second) targetCategory = info.first
            if (position < info.second) break

        }
        return targetCategory
    }

    // Returns the index of the first wrapper whose grandparent or parent has this id, checking the
    // grandparent first, or null if nothing matches.
    fun findPositionOfCategory(id: Int): Int? {
        items.forEachIndexed { index, wrapper ->
            if (wrapper.grandParent?.id == id) {
                return index
            } else if (wrapper.parent?.id == id) {
                return index
            }
        }
        return null
    }

    inner class ChildFoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val foodItemView: FoodItemView = itemView as FoodItemView

        init {
            // Food rows in this adapter always use the menu display mode.
            foodItemView.setMode(FoodItemView.Mode.MENU)
        }

        fun bind(item: Food) =
            foodItemView.bind(item, listener, favoriteRepository.isFavorite(item.id), basket)
    }

    override fun bindChildViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        item: Food?,
        positionType: WrapperPosition
    ) {

        // A null food leaves the holder unbound. The cast relies on createChildViewHolder always
        // producing a ChildFoodViewHolder.
        item?.let {
            (holder as ChildFoodViewHolder).bind(it)
        }

    }

    override fun bindGrandparentViewHolder(
        holder: CategoryGroupViewHolder,
        position: Int,
        item: CategoryFood?,
        positionType: WrapperPosition
    ) {

        item?.let {
            // The last flag is true only for the final row of the whole list, for example position
            // 9 when itemCount is 10.
            holder.bind(it, positionType, position == (itemCount - 1))
        }

    }

    override fun bindParentViewHolder(
        holder: CategoryGroupViewHolder,
        position: Int,
        item: CategoryFood?,
        positionType: WrapperPosition
    ) {

        item?.let {
            holder.bind(it, positionType)
        }
    }

    override fun bindLegacyGrandparent(
        holder: LegacyViewHolder,
        position: Int,
        itemGP: CategoryFood?,
        isVisible: Boolean
    ) {

        itemGP?.let {
            (holder as EmptyCategoryViewHolder).bind(it.name, isVisible)
        }

    }

    override fun bindLegacyParent(
        holder: LegacyViewHolder,
        position: Int,
        itemP: CategoryFood?,
        isVisible: Boolean
    ) {

        // Looks for the grandparent whose id equals this parent's parentId by scanning the
        // wrappers. If itemP is null or no grandparent matches, the holder is left unbound.
        val gp = this.items
            .firstOrNull { wrapper -> itemP != null && wrapper.grandParent?.id == itemP.parentId }
            ?.grandParent

        if(itemP != null && gp != null) {
            (holder as EmptyCategoryViewHolder).bind(gp.name + " / " + itemP.name, isVisible)
        }

    }

    // Grandparent and parent headers inflate the same layout, and only the holder class differs.
    override fun createGrandparentViewHolder(parent: ViewGroup, viewType: Int): GrandparentCategoryViewHolder{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_menu, parent, false)
        return GrandparentCategoryViewHolder(view)
    }

    override fun createParentViewHolder(parent: ViewGroup, viewType: Int): ParentCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_menu, parent, false)
        return ParentCategoryViewHolder(view)
    }

    override fun createChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false)
        return ChildFoodViewHolder(view)
    }

    // Legacy rows use the empty-category layout and are bound with a title and a visibility flag.
    override fun createLegacyViewHolder(parent: ViewGroup, viewType: Int): EmptyCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_empty, parent, false)
        return EmptyCategoryViewHolder(view)
    }

}
