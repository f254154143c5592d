/*
 * Lists cart items offered for free and tracks how many of each the user picks, against the shared
 * limit maxItems. submitItems replaces the list and clears any single choice. Each view holder
 * binds one item. A tap or counter press changes that item's count in place, calls changeListener,
 * then calls refreshAll so every bound row updates its controls for the new total. When maxItems
 * is 1, rows act as a single choice shown by an icon color; otherwise each row has a counter
 * capped by the sum of all counts. Rows whose item has modifier groups hand the item to
 * clickListener instead, and selectedItems returns the items with a positive count.
 */
package app.specialoffer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.diff.CartItemDiffCallback
import app.util.BackgroundFactory
import app.util.getAccentColor
import app.util.getThemeColor
import app.util.isNullOrEmpty
import app.util.setGone
import app.util.setVisible
import app.util.updateVisibility
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.FoodSoul.KrasnodarNet.R

class FreeItemsAdapter : RecyclerView.Adapter<FreeItemsAdapter.FreeItemViewHolder>() {

    private val items = mutableListOf<CartItem>()
    /**
     * Every holder created is kept here so refreshAll can rebind all of them, because a count
     * change in one row changes which controls are enabled in the other rows.
     */
    private val holders = mutableListOf<FreeItemViewHolder>()
    var clickListener: ((CartItem) -> Unit)? = null
    var changeListener: (() -> Unit)? = null
    var maxItems: Int = 1
    /**
     * Adapter position of the chosen row in single-choice mode, or NO_POSITION when nothing is
     * chosen.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    val selectedItems: List<CartItem>
        get() = items.filter { it.count > 0 }

    fun submitItems(items: List<CartItem>) {
        // The diff is computed before the old list is replaced, so the updates it dispatches
        // describe the change from old to new contents.
        val result = DiffUtil.calculateDiff(CartItemDiffCallback(this.items, items))
        this.items.clear()
        this.items.addAll(items)
        // The selection is cleared because the old position may now hold a different item.
        selectedPosition = RecyclerView.NO_POSITION
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreeItemViewHolder {
        val holder = FreeItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_special_offer_free, parent, false))
        holders.add(holder)
        return holder
    }

    override fun onBindViewHolder(holder: FreeItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class FreeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image: WebImageView = itemView.findViewById(R.id.item_free_image)
        private val name: BaseTextView = itemView.findViewById(R.id.item_free_name)
        private val description: BaseTextView = itemView.findViewById(R.id.item_free_description)
        private val weight: BaseTextView = itemView.findViewById(R.id.item_free_weight)
        private val divider: View = itemView.findViewById(R.id.item_free_divider)
        private val counter: CounterView = itemView.findViewById(R.id.item_free_count)
        private val selectedIcon: BaseImageView = itemView.findViewById(R.id.item_free_radiobutton)
        private val modifiersButton: PrimaryButtonView = itemView.findViewById(R.id.item_free_shadow_button)

        private val enabledColor: Int by lazy { itemView.context.getAccentColor() }
        private val disabledColor: Int by lazy { itemView.context.getThemeColor(R.attr.colorEmptyIconMain) }


        private var item: CartItem? = null
        private var hasModifiers = false

        init {
            modifiersButton.setOnClickListener {
                onModifiersClick()
            }
            itemView.setOnClickListener {
                onItemClick()
            }
            image.background = BackgroundFactory.createBackground(itemView.context)
            counter.setListener(object : CounterView.CounterListener {
                override fun onIncrement() {
                    val currentCount = sumCounts()
                    // A press is ignored once the total across all items reaches maxItems; for
                    // example, with maxItems 3 and counts 2 and 1, plus does nothing on any row.
                    if (currentCount >= maxItems) return

                    item?.incCount()
                    changeListener?.invoke()
                    refreshAll()
                }

                override fun onDecrement() {
                    // No guard is needed at zero, because updateControls disables the decrement
                    // button when this item's count is 0.
                    item?.decCount()
                    changeListener?.invoke()
                    refreshAll()
                }
            })
        }

        private fun onModifiersClick() {
            if (!hasModifiers) return
            openModifiers()
        }

        private fun onItemClick() {
            if (item == null) return
            if (hasModifiers) {
                openModifiers()
                return
            }
            // Outside single mode, a tap toggles the count between 0 and 1; a count above 1 is
            // left unchanged, but changeListener still fires.
            if (isSingleMode().not()) {
                if (item!!.count == 0) {
                    item!!.count = 1
                    refreshAll()
                } else if (item!!.count == 1) {
                    item!!.count = 0
                    refreshAll()
                }
                changeListener?.invoke()
                return
            }
            // In single mode, all counts are cleared first, so at most the tapped item ends with
            // count 1.
            items.forEach { it.count = 0 }
            // Tapping the row that is already chosen deselects it and leaves nothing chosen.
            if (selectedPosition == adapterPosition) {
                selectedPosition = RecyclerView.NO_POSITION
                item?.count = 0
            } else {
                selectedPosition = adapterPosition
                item?.count = 1
            }
            setSelectedIconEnabled(adapterPosition == selectedPosition)
            changeListener?.invoke()
            refreshAll()
        }

        private fun setSelectedIconEnabled(enable: Boolean) {
            selectedIcon.setImageColor(if (enable) enabledColor else disabledColor)
        }

        private fun openModifiers() {
            // Does nothing when no item is bound.
            clickListener?.invoke(item ?: return)
        }


        private fun updateControls() {
            val i = item ?: return

            // For example, with maxItems 2 and counts 1 and 1, plus is disabled on every row,
            // while minus stays enabled on the rows whose count is 1.
            val canIncrement = sumCounts() < maxItems
            val canDecrement = i.count > 0
            counter.setIncrementEnabled(canIncrement)
            counter.setDecrementEnabled(canDecrement)
            // The whole row is disabled at the limit, which blocks adding by tap.
            itemView.isEnabled = canIncrement
        }

        fun bind(item: CartItem) {
            this.item = item
            // Items with modifier groups show only the modifiers button; taps on them open
            // modifiers rather than changing counts.
            hasModifiers = !item.chosenParameter.modifiersGroupsId.isNullOrEmpty()
            image.loadImage(item.image, crossFade = true)
            name.text = item.name
            description.updateVisibility(item.description.isNotEmpty())
            description.text = item.description
            weight.text = item.chosenParameter.fullDescription
            counter.setCount(item.count)
            // The divider is hidden under the last row only.
            if (adapterPosition == itemCount - 1) {
                divider.setGone()
            } else {
                divider.setVisible()
            }

            when {
                hasModifiers -> {
                    modifiersButton.updateVisibility(true)
                    counter.updateVisibility(false)
                    selectedIcon.updateVisibility(false)
                }
                else -> {
                    modifiersButton.updateVisibility(false)
                    counter.updateVisibility(isSingleMode().not())
                    selectedIcon.updateVisibility(isSingleMode())
                }
            }

            when {
                // In single mode the row always stays tappable, and only the icon color shows
                // whether it is chosen.
                isSingleMode() -> {
                    setSelectedIconEnabled(adapterPosition == selectedPosition)
                    itemView.isEnabled = true
                }
                else -> {
                    updateControls()
                }
            }
        }
    }

    /**
     * Total of all item counts, compared against maxItems for both the increment check and control
     * enabling.
     */
    private fun sumCounts(): Int {
        var current = 0
        for (i in items) {
            current += i.count
        }
        return current
    }

    // a limit of one item means a single choice
    private fun isSingleMode() = maxItems == 1


    /**
     * Holders that are detached or beyond the list have a position outside the list range and are
     * skipped.
     */
    fun refreshAll() {
        for (i in holders) {
            if (i.adapterPosition >= 0 && i.adapterPosition < items.size) {
                i.bind(items[i.adapterPosition])
            }
        }
    }

}
