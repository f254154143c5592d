/*
 * Drives DiffUtil for cart lists. Items match by diffId, and their contents count as equal when
 * the counts match. An item with an unchanged count is therefore not rebound even if other fields
 * differ.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.foodsoul.data.dto.cart.CartItem

class CartItemDiffCallback(
    private val oldItems: List<CartItem>,
    private val newItems: List<CartItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].diffId == newItems[newItemPosition].diffId

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].count == newItems[newItemPosition].count
}
