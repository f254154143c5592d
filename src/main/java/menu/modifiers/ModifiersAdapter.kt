/*
 * Shows a food item followed by its modifier categories, the modifiers themselves and an optional
 * energy-value block in one RecyclerView. updateModifiers turns a list of CategoryModifiers into a
 * flat list of DiffItem rows, carries chosen counts over from the previous rows, and hands the
 * list to an AsyncListDiffer. Every item count, view type and bind then reads differ.currentList.
 * getItemViewType maps each row class, and for modifiers the category's select type, to an id;
 * onCreateViewHolder inflates a layout per id; onBindViewHolder fills the holder. The food, the
 * listeners and forBasket are shared by all inner holders, which read them either when created or
 * when bound.
 */
package menu.modifiers

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.diff.DiffItem
import app.macros.MacrosCalculator
import app.prefs.SettingsPrefs
import app.ui.margins.ItemPosition
import app.util.getStringOrEmpty
import app.util.updateVisibility
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.SelectType
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.menu.view.FoodItemView.FoodItemAction
import com.foodsoul.presentation.feature.modifiers.view.HeaderMacrosView
import com.foodsoul.presentation.feature.modifiers.view.ModifiersView
import com.foodsoul.presentation.feature.modifiers.view.ModifiersView.ModifiersViewListener
import ru.FoodSoul.KrasnodarNet.R

/**
 * Адаптер для отображения блюда и его модификаторов
 */
class ModifiersAdapter(
    var food: Food,
    private val listener: ModifiersViewListener,
    private val headerChangeListener: (FoodItemAction) -> Unit,
    private val needRedrawParametersListener: () -> Unit,
    private val forBasket: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set while the adapter is attached to a RecyclerView and cleared on detach.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Last list passed to updateModifiers, kept so MacrosViewHolder can recompute macros at bind
     * time; it is replaced at once, before the differ has finished applying the matching rows.
     */
    private var modifiers: List<CategoryModifiers>? = null

    /**
     * Main-looper handler whose pending callbacks and messages are dropped in
     * onDetachedFromRecyclerView.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val diffCallback = ModifierDiffCallback()
    /**
     * Owns the displayed rows: submitList diffs on a background thread and applies the result on
     * the main thread, so currentList can lag behind the latest submit.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

    /**
     * Copies each old modifier's count into the new modifier with the same id as itemCount,
     * mutating the new objects so a refreshed list keeps the user's choices; the first id match
     * across all old categories wins, new modifiers without a match keep their value, and nothing
     * happens if either side is empty.
     */
    private fun copyItemCounts(
        fromCategoryModifiers: List<CategoryModifiers>,
        toCategoryModifiers: List<CategoryModifiers>
    ) {
        if (toCategoryModifiers.isNotEmpty() && fromCategoryModifiers.isNotEmpty()) {
            // Categories whose modifiers are null add nothing to either flattened list.
            val toModifiers = toCategoryModifiers.flatMap { it.modifiers ?: emptyList() }
            val fromModifiers = fromCategoryModifiers.flatMap { it.modifiers ?: emptyList() }

            toModifiers.forEach { toModifier ->
                fromModifiers.firstOrNull { fromModifier ->
                    fromModifier.id == toModifier.id
                }?.let { foundItem ->
                    toModifier.itemCount = foundItem.count
                }
            }
        }
    }

    /**
     * Positions handed over by RecyclerView index into this list, not into modifiers.
     */
    private val currentItems: List<DiffItem>
        get() = differ.currentList

    override fun getItemCount(): Int = currentItems.size

    override fun getItemViewType(position: Int): Int {
        // A ModifierItem's view type also depends on its category's select type, so one row class
        // can get one of three layouts.
        return when (val diffItem = currentItems[position]) {
            is HeaderItem -> ITEM_TYPE_HEADER

            is CategoryItem -> ITEM_TYPE_TITLE

            is DescriptionItem -> ITEM_EMPTY

            is MultiplierItem -> ITEM_TYPE_MULTIPLIER
            is ModifierItem -> {
                when (diffItem.categoryModifiers.selectType) {
                    SelectType.ALL_ONE -> ITEM_TYPE_MODIFIERS_ALL_ONE
                    SelectType.ONE_ONE -> ITEM_TYPE_MODIFIERS_ONE_ONE
                    // Both unlimited select types share the basic layout.
                    SelectType.ALL_UNLIMITED,
                    SelectType.ONE_UNLIMITED -> ITEM_TYPE_MODIFIERS_BASIC
                }
            }
            is MacrosItem -> ITEM_TYPE_MACROS
            is MacrosHeaderItem -> ITEM_TYPE_MACROS_HEADER

            else -> ITEM_EMPTY
        }
    }

    /**
     * Rebuilds every row from scratch: the header, then either an empty-state row or the optional
     * multiplier row plus each category's title followed by its modifiers, then the macros rows if
     * they apply. For example, two categories with two and one modifiers, no multiplier and macros
     * give Header, Title, M, M, Title, M, MacrosHeader, Macros, which is eight rows.
     */
    fun updateModifiers(newModifiers: List<CategoryModifiers>?, updateHeader: Boolean) {
        this.modifiers = newModifiers

        val newItems = mutableListOf<DiffItem>()

        // The header always comes first, which the range refresh in ModifierViewHolder relies on
        // when it skips position 0.
        val headerItem = HeaderItem(ITEM_TYPE_HEADER, updateHeader)
        newItems.add(headerItem)

        // Null and empty input are treated alike and show only the empty-state row between the
        // header and any macros rows.
        if (newModifiers.orEmpty().isEmpty()) {
            newItems.add(DescriptionItem(ITEM_EMPTY))
        } else {
            if (SettingsPrefs.isModifiersMultiplier(food.cartSettings?.modifiersMultiplier)) {
                newItems.add(MultiplierItem(ITEM_TYPE_MULTIPLIER))
            }

            // currentItems still holds the previously applied rows here, so their category objects
            // are the source of the counts to keep.
            copyItemCounts(
                fromCategoryModifiers = currentItems
                    .filterIsInstance<CategoryItem>()
                    .mapNotNull { it.categoryModifiers },
                toCategoryModifiers = newModifiers.orEmpty()
            )

            newModifiers.orEmpty().forEach { categoryModifiers ->
                categoryModifiers.modifiers?.withIndex()?.forEach { modifierWithIndex ->
                    if (modifierWithIndex.index == 0) {
                        newItems.add(CategoryItem(categoryModifiers = categoryModifiers))
                    }

                    newItems.add(
                        ModifierItem(
                            categoryModifiers = categoryModifiers,
                            modifier = modifierWithIndex.value
                        )
                    )
                }
            }
        }

        // Macros rows are appended whether or not there are modifiers, depending only on what the
        // calculator returns.
        val macrosDiff = MacrosCalculator.calculate(food, newModifiers)
        if (macrosDiff.ifMacros()) {
            newItems.add(MacrosHeaderItem(ITEM_TYPE_MACROS_HEADER))
            newItems.add(MacrosItem(ITEM_TYPE_MACROS))
        }

        differ.submitList(newItems)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * A row is bound only when its holder has the expected class; DescriptionItem and
     * MultiplierItem rows get nothing here, and the multiplier row is filled once in its holder's
     * init.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(val item = currentItems[position]) {
            is  HeaderItem -> {
                when(holder) {
                    is ChildViewHolder -> holder.bind(food)
                }
            }

            is CategoryItem -> {
                when(holder) {
                    is TitleViewHolder -> holder.bindName(item.categoryModifiers.name)
                }
            }

            is DescriptionItem -> {
            }

            is ModifierItem -> {
                when(holder) {
                    is ModifierViewHolder -> holder.bind(item)
                }
            }

            is MacrosItem -> {
                when(holder) {
                    is MacrosViewHolder -> holder.bind()
                }
            }

            is MacrosHeaderItem -> {
                // The macros header reuses the title holder and shows a fixed title string.
                when(holder) {
                    is TitleViewHolder -> holder.bindName(getStringOrEmpty(R.string.modifier_energy_value_title))
                }
            }
        }
    }

    /**
     * ITEM_TYPE_MACROS_HEADER has the same id as ITEM_TYPE_TITLE, so macros header rows land in
     * the title branch and get a TitleViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            ITEM_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_child,
                    parent,
                    false
                )

                ChildViewHolder(view)
            }

            // The multiplier row uses the description layout and holder.
            ITEM_TYPE_MULTIPLIER -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_modifier_description,
                    parent,
                    false
                )

                DescriptionViewHolder(view)
            }

            ITEM_TYPE_TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_modifier_title,
                    parent,
                    false
                )

                TitleViewHolder(view)
            }

            ITEM_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_modifier_empty,
                    parent,
                    false
                )

                EmptyViewHolder(view)
            }

            ITEM_TYPE_MODIFIERS_ALL_ONE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_one_all_item_modifiers,
                    parent,
                    false
                )
                ModifierViewHolder(view)
            }

            ITEM_TYPE_MODIFIERS_ONE_ONE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_one_item_modifiers,
                    parent,
                    false
                )

                ModifierViewHolder(view)
            }

            ITEM_TYPE_MODIFIERS_BASIC -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_modifiers,
                    parent,
                    false
                )

                ModifierViewHolder(view)
            }

            ITEM_TYPE_MACROS -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_macros,
                    parent,
                    false
                )

                MacrosViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_modifier_title,
                    parent,
                    false
                )

                ModifierViewHolder(view)
            }
        }
    }


    /**
     * Clears the stored RecyclerView and any queued handler work so nothing runs against a
     * detached list.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        this.recyclerView = null
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * ViewHolder для header'а
     */
    inner class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The header layout's root must be a FoodItemView, otherwise this cast throws.
         */
        private val foodItemView = itemView as FoodItemView

        /**
         * Mode, listeners and editability are set once per holder; editing is off when the adapter
         * is shown for the basket.
         */
        init {
            foodItemView.setMode(
                mode = FoodItemView.Mode.MODIFIERS
            )
            foodItemView.setChangeListener(headerChangeListener)
            foodItemView.setNeedRedrawParametersListener(needRedrawParametersListener)
            foodItemView.setEditable(!forBasket)
        }

        fun bind(food: Food) {
            // Syncs chosenParameterPosition with the chosen parameter's index before binding;
            // indexOf gives -1 if the chosen one is not in the list, and food without parameters
            // keeps its old position.
            if ((food.parameters?.size ?: 0) > 0) {
                food.chosenParameterPosition =
                    food.parameters?.indexOf(food.chosenParameter) ?: 0
            }
            foodItemView.bind(
                food = food,
                forBasket = forBasket
            )
        }
    }

    inner class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Read once when the holder is created, so a later change to food does not update this
            // value.
            val isMultiplier = food.cartSettings?.modifiersMultiplier

            // Hiding removes every multiplier row from the current list, stores the flag in
            // SettingsPrefs, and resubmits the list without rebuilding the other rows.
            itemView.findViewById<View>(R.id.hide).setOnClickListener { view ->
                val currentItems = differ.currentList.toMutableList().also {
                    it.removeAll { it is MultiplierItem }
                }

                SettingsPrefs.setModifiersMultiplier(isMultiplier)
                differ.submitList(currentItems)
            }

            // Null cart settings or a null flag count as not enabled and select the second text.
            itemView.findViewById<BaseTextView>(R.id.modifiers_multiplier_title).text =
                if (food.cartSettings?.modifiersMultiplier == true) {
                    getStringOrEmpty(R.string.modifiers_description)
                } else {
                    getStringOrEmpty(R.string.modifiers_not_multiplier_description)
                }
        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.item_modifier_text)

        fun bindName(name: String) {
            nameView.text = name
        }
    }

    inner class ModifierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The modifier layouts' root must be a ModifiersView for this cast.
         */
        private val modifierView = itemView as ModifiersView

        init {
            // When a modifier view reports a change, every row except the header is rebound; with
            // eight rows that is positions 1 to 7, so macros and sibling modifiers refresh too.
            modifierView.setNotifyListener {
                notifyItemRangeChanged(1, itemCount - 1)
            }
        }

        fun bind(modifierItem: ModifierItem) {
            modifierView.bind(
                food = food,
                categoryModifiers = modifierItem.categoryModifiers,
                modifier = modifierItem.modifier,
                listener = listener
            )

            // Basket and informing modes are applied after the regular bind.
            if (forBasket) {
                modifierView.setBasketMode()
            }

            if (food.isOnlyInforming) {
                modifierView.setInformingMode()
            }

            // Neighbours decide the row's place in its group; getOrNull turns positions outside
            // the list into null, which counts as not a modifier.
            val currentItem = currentItems.getOrNull(adapterPosition - 1)
            val nextItem = currentItems.getOrNull(adapterPosition + 1)

            // Example: Title, M1, M2, Title, M3 gives M1 FIRST, M2 LAST and M3 ALONE; a modifier
            // between two modifiers is INSIDE.
            val itemPosition = when {
                currentItem !is ModifierItem && nextItem !is ModifierItem -> {
                    ItemPosition.ALONE
                }
                currentItem is ModifierItem && nextItem !is ModifierItem -> {
                    ItemPosition.LAST
                }
                currentItem !is ModifierItem && nextItem is ModifierItem -> {
                    ItemPosition.FIRST
                }
                else -> {
                    ItemPosition.INSIDE
                }
            }

            // The divider shows only when the next row is also a modifier.
            modifierView.divider.updateVisibility(
                itemPosition == ItemPosition.FIRST || itemPosition == ItemPosition.INSIDE
            )

            modifierView.setItemPosition(position = itemPosition)
        }
    }

    inner class MacrosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val macrosView = itemView.findViewById<HeaderMacrosView>(R.id.macros_header)

        /**
         * Recomputes macros from the latest modifiers list at each bind; when that list is null
         * the view keeps whatever it showed.
         */
        fun bind() {
            modifiers?.let { modifierItems ->
                macrosView.setMacros(
                    MacrosCalculator.calculate(food = food, modifiers = modifierItems)
                )
            }
        }
    }

    class ModifierDiffCallback : DiffUtil.ItemCallback<DiffItem>() {
        /**
         * For ModifierItem, diffId is the modifier id.
         */
        override fun areItemsTheSame(oldItem: DiffItem, newItem: DiffItem): Boolean {
            return oldItem.diffId == newItem.diffId
        }

        /**
         * Since ModifierItem's hash is random, modifier rows are always treated as changed and
         * rebound after every submit.
         */
        override fun areContentsTheSame(oldItem: DiffItem, newItem: DiffItem): Boolean {
            return oldItem.hash == newItem.hash
        }
    }

    companion object {
        private const val ITEM_TYPE_HEADER = 1
        private const val ITEM_TYPE_MULTIPLIER = 2
        private const val ITEM_TYPE_TITLE = 3
        private const val ITEM_EMPTY = 4
        private const val ITEM_TYPE_MODIFIERS_ALL_ONE = 5
        private const val ITEM_TYPE_MODIFIERS_ONE_ONE = 6
        private const val ITEM_TYPE_MODIFIERS_BASIC = 7
        /**
         * A negative id is accepted, since RecyclerView only compares view type ints.
         */
        private const val ITEM_TYPE_MACROS = -1
        /**
         * Same value as ITEM_TYPE_TITLE, so macros header and category title rows share one layout
         * and can recycle each other's holders.
         */
        private const val ITEM_TYPE_MACROS_HEADER = 3
    }
}
