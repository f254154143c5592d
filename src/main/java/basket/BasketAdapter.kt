/*
 * Shows cart items in a RecyclerView. setItems takes a copy of the list and rebinds every row.
 * Each holder remembers its bound item, so the click and counter listeners, set once when the
 * holder is created, act on whichever item was bound last. Binding lists the chosen modifiers with
 * a positive count and describes each offer through OfferApplier. Free items hide the counter and
 * price and show a gift label instead, while paid items get an animated price.
 */
package basket

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.animation.CostAnimator
import app.offers.BonusCalculator
import app.offers.OfferApplier
import app.util.getStringOrEmpty
import app.util.updateVisibility
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.costView.CostTextView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Позиции корзины: модификаторы, скидки акций, количество и цена; подарки без счётчика и цены
 */
class BasketAdapter(
    private val onIncrease: (CartItem) -> Unit,
    private val onDecrease: (CartItem) -> Unit,
    private val onItemClick: (CartItem) -> Unit
) : RecyclerView.Adapter<BasketAdapter.BasketItemViewHolder>() {

    private var items: List<CartItem> = emptyList()

    fun setItems(items: List<CartItem>) {
        // Because of the copy, later changes to the caller's list do not appear until setItems is
        // called again; notifyDataSetChanged rebinds all rows without item animations.
        this.items = items.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasketItemViewHolder =
        BasketItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket, parent, false))

    override fun onBindViewHolder(holder: BasketItemViewHolder, position: Int) = holder.bind(items[position])

    inner class BasketItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageView: WebImageView = view.findViewById(R.id.basket_item_image)
        private val nameView: TextView = view.findViewById(R.id.basket_item_name)
        private val weightView: TextView = view.findViewById(R.id.basket_item_weight)
        private val modifierTitleView: View = view.findViewById(R.id.basket_item_modifier_title)
        private val modifierNameView: TextView = view.findViewById(R.id.history_details_modifier_name)
        private val salesView: TextView = view.findViewById(R.id.history_details_sales)
        private val counterView: CounterView = view.findViewById(R.id.basket_item_counter)
        private val costContainer: View = view.findViewById(R.id.basket_item_cost_container)
        private val costView: CostTextView = view.findViewById(R.id.basket_item_cost)
        private val freeView: TextView = view.findViewById(R.id.basket_item_free)
        private var item: CartItem? = null

        init {
            // The listeners read the item field at click time, so a recycled holder reports its
            // latest item; before the first bind the item is null and clicks do nothing.
            view.setOnClickListener { item?.let(onItemClick) }
            counterView.setListener(object : CounterView.CounterListener {
                override fun onIncrement() {
                    item?.let(onIncrease)
                }

                override fun onDecrement() {
                    item?.let(onDecrease)
                }
            })
        }

        fun bind(item: CartItem) {
            this.item = item
            imageView.loadImage(item.image, centerCrop = true)
            nameView.text = item.name
            weightView.text = item.description

            // Modifiers from all categories are flattened into one list; null lists count as
            // empty, and modifiers with a zero count are dropped before numbering.
            val modifiers = item.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }
            modifierTitleView.updateVisibility(modifiers.isNotEmpty())
            modifierNameView.updateVisibility(modifiers.isNotEmpty())
            // Numbering follows the filtered list. A first modifier named Cheese with count 2
            // shows as "1. Cheese x2", and one with count 1 shows as "1. Cheese".
            modifierNameView.text = modifiers.mapIndexed { index, modifier ->
                if (modifier.count > 1) "${index + 1}. ${modifier.name} x${modifier.count}" else "${index + 1}. ${modifier.name}"
            }.joinToString("\n")

            val offers = item.chosenParameter.specialOffers
            salesView.updateVisibility(offers.isNotEmpty())
            // Each offer gets one line, built with the item count.
            salesView.text = offers.joinToString("\n") { OfferApplier.describeCartOffer(it, item.count) }

            freeView.updateVisibility(item.isFreeItem)
            // For 3 free pieces, the pieces string is formatted with "3"; a single free piece
            // shows the plain present label.
            freeView.text = if (item.count > 1) getStringOrEmpty(R.string.general_present_pieces).format(item.count.toString())
            else getStringOrEmpty(R.string.present)
            counterView.updateVisibility(!item.isFreeItem)
            counterView.setCount(item.count)
            costContainer.updateVisibility(!item.isFreeItem)
            // The price is animated only for paid items; for free items the cost container is
            // hidden, so any stale cost text left from recycling is not visible.
            if (!item.isFreeItem) {
                CostAnimator.animateCartItemCost(
                    costView, BonusCalculator.itemPrice(item, withCount = false), BonusCalculator.itemPriceMinusDiscount(item), item
                )
            }
        }
    }
}
