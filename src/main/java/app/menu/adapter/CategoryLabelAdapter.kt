/*
 * Shows category labels in a RecyclerView and tracks at most one selected row. If a listener was
 * passed in, each label view reports taps back through selectLabel. selectLabel moves the
 * selection, rebinds the old and new rows, and then forwards the label to the listener. setLabels
 * replaces the whole list and refreshes every row, but it leaves selectedPosition as it was.
 */
package app.menu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.foods.LightCategoryFood
import com.foodsoul.presentation.feature.menu.view.CategoryLabelItemView
import ru.FoodSoul.KrasnodarNet.R

class CategoryLabelAdapter(
    private var labelListener: ((LightCategoryFood?) -> Unit)? = null
) : RecyclerView.Adapter<CategoryLabelAdapter.CategoryLabelViewHolder>() {

    inner class CategoryLabelViewHolder(private var labelItemView: CategoryLabelItemView) :
        RecyclerView.ViewHolder(labelItemView) {

        fun bind(item: LightCategoryFood, selected: Boolean, position: Int) {
            // Only the first row is drawn as the main label: position 0 gets isMain = true, and
            // every later row gets false.
            labelItemView.bind(item, isMain = position == 0)
            labelItemView.isSelected = selected
        }
    }

    /**
     * A value of -1 means no row is selected.
     */
    private var selectedPosition = -1
    private val labels = mutableListOf<LightCategoryFood>()

    private fun selectLabel(label: LightCategoryFood?) {
        // A null label clears the selection, and so does a label that is not in the list, because
        // indexOf returns -1.
        setSelectedPosition(if (label == null) -1 else labels.indexOf(label))
        labelListener?.invoke(label)
    }

    private fun setSelectedPosition(position: Int) {
        val prevSelected = selectedPosition
        selectedPosition = position
        // The previous and new rows are both rebound, so the old row loses its highlight and only
        // one row shows as selected.
        notifyItemChanged(prevSelected)
        notifyItemChanged(selectedPosition)
    }

    override fun getItemCount() = labels.count()

    override fun onBindViewHolder(holder: CategoryLabelViewHolder, position: Int) =
        holder.bind(labels[position], position == selectedPosition, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryLabelViewHolder =
        (LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_category_label_item, parent, false) as CategoryLabelItemView)
            .also {
                // Without a listener, the views get no tap callback, so taps never change the
                // selection.
                if (labelListener != null) {
                    it.setLabelListener(this::selectLabel)
                }
            }
            .let(::CategoryLabelViewHolder)

    fun setLabels(labels: List<LightCategoryFood>?) {
        // A null list is ignored and the current labels stay shown.
        if (labels == null) return

        this.labels.clear()
        this.labels.addAll(labels)
        notifyDataSetChanged()
    }
}
