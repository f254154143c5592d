package app.menu.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import legacy.LegacyViewHolder
import ru.FoodSoul.KrasnodarNet.R

/**
 * Заголовок категории над её блюдами, когда категории не раскрываются
 */
class EmptyCategoryViewHolder(view: View) : LegacyViewHolder(view) {

    /**
     * Looked up once per holder and reused on each bind.
     */
    private val titleView: TextView = view.findViewById(R.id.category_empty_title)

    fun bind(title: String, isVisible: Boolean) {
        titleView.text = title
        // скрытая строка не должна занимать место в списке
        itemView.visibility = if (isVisible) View.VISIBLE else View.GONE
        // GONE alone would leave the recycled row's old height in place. Height 0 collapses the
        // row, and WRAP_CONTENT restores it when the row is shown again.
        itemView.layoutParams.height = if (isVisible) ViewGroup.LayoutParams.WRAP_CONTENT else 0
    }
}
