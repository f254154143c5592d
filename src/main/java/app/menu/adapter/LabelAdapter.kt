/*
 * Lists Label items in a RecyclerView with single selection, and uses a smaller item layout on
 * tablets. When a listener is given, taps come back from each LabelItemView through selectLabel,
 * which moves the selection, rebinds the old and new rows, and passes the tapped label to the
 * listener. The labels list is public, and clearSelection lets a caller drop the highlight.
 */
package app.menu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.isTablet
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.presentation.feature.menu.view.LabelItemView
import ru.FoodSoul.KrasnodarNet.R

class LabelAdapter(
    private var labelListener: ((Label?) -> Unit)? = null
) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {

    inner class LabelViewHolder(private var labelItemView: LabelItemView) :
        RecyclerView.ViewHolder(labelItemView) {

        fun bind(item: Label, selected: Boolean) {
            labelItemView.bind(item)
            labelItemView.isSelected = selected
        }
    }

    /**
     * A value of -1 means no selection.
     */
    private var selectedPosition = -1
    val labels = mutableListOf<Label>()

    private fun selectLabel(label: Label?) {
        // A null label, or one that indexOf cannot find, clears the selection.
        setSelectedPosition(if (label == null) -1 else labels.indexOf(label))
        labelListener?.invoke(label)
    }

    private fun setSelectedPosition(position: Int) {
        val prevSelected = selectedPosition
        selectedPosition = position
        notifyItemChanged(prevSelected)
        notifyItemChanged(selectedPosition)
    }

    fun clearSelection() {
        // Only the highlight is cleared; labelListener is not called.
        setSelectedPosition(-1)
    }

    override fun getItemCount() = labels.count()

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) =
        holder.bind(labels[position], position == selectedPosition)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        // A true isTablet result picks the mini layout, and any other result uses the regular one.
        val layoutId = when (parent.context.isTablet()) {
            true -> R.layout.list_item_label_mini
            else -> R.layout.list_item_label
        }
        return (LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false) as LabelItemView)
            .also {
                if (labelListener != null) {
                    it.setLabelListener(this::selectLabel)
                }
            }
            .let(::LabelViewHolder)
    }

    fun setLabels(labels: List<Label>?) {
        // A null list is ignored and the current labels stay.
        if (labels == null) return

        this.labels.clear()
        this.labels.addAll(labels)
        notifyDataSetChanged()
    }
}
