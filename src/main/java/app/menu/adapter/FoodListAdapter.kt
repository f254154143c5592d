/*
 * Binds a list of Food items, handed to the ListAdapter base, to inflated FoodItemView rows. Each
 * bind looks up the item's favourite state in the FavoriteStore and passes along the listener and
 * the CartManager. Because these are public vars, replacing them only affects rows bound
 * afterwards.
 */
package app.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.CartManager
import app.list.ListAdapter
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import favorites.FavoriteStore
import ru.FoodSoul.KrasnodarNet.R

class FoodListAdapter(
    var listener: FoodItemView.Listener,
    items: List<Food>,
    var favoriteRepository: FavoriteStore,
    var basket: CartManager
) : ListAdapter<Food, FoodListAdapter.FoodViewHolder>(items) {

    inner class FoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The list_item_child layout must inflate to a FoodItemView, or this cast throws.
         */
        private val foodItemView: FoodItemView = itemView as FoodItemView

        fun bind(item: Food) =
            foodItemView.bind(item, listener, favoriteRepository.isFavorite(item.id), basket)

    }

    override fun onBindItem(holder: FoodViewHolder?, position: Int) {
        // A null holder is skipped.
        holder?.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false)
            .let(::FoodViewHolder)

}
