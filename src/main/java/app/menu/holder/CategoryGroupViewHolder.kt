/*
 * Base row for an expandable menu category. bind sets the name and hides the divider where the row
 * is open or closes its group. It then applies the arrow through onExpandChanged. That method also
 * overrides the expandable holder's hook, so the arrow follows the state whenever the hook runs.
 */
package app.menu.holder

import android.view.View
import android.widget.TextView
import com.foodsoul.data.dto.foods.CategoryFood
import expandable.ExpandableViewHolder
import expandable.type.WrapperPosition
import ru.FoodSoul.KrasnodarNet.R

/**
 * Строка раскрываемой категории меню: название и стрелка, повёрнутая у раскрытой категории
 */
abstract class CategoryGroupViewHolder(view: View) : ExpandableViewHolder(view) {

    private val titleView: TextView = view.findViewById(R.id.category_title)
    private val arrowView: View = view.findViewById(R.id.category_arrow)
    private val dividerView: View = view.findViewById(R.id.category_divider)

    init {
        bindClickListener(view)
    }

    fun bind(category: CategoryFood, position: WrapperPosition, isLast: Boolean = false) {
        titleView.text = category.name
        // The divider is hidden when the row is open, is the last row, or is last or alone in its
        // wrapper.
        dividerView.visibility =
            if (isLast || isExpanded || position == WrapperPosition.LAST || position == WrapperPosition.ALONE) View.GONE
            else View.VISIBLE
        // Sets the arrow here too, because a reused holder may still show the previous row's
        // rotation.
        onExpandChanged()
    }

    override fun onExpandChanged() {
        arrowView.rotation = if (isExpanded) 180f else 0f
    }
}
