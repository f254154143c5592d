/*
 * Binds BonusReport items into list rows: createHolder inflates list_item_bonus, the holder casts
 * that row to BonusItemView, and bindHolder passes the item at each position to it.
 */
package bonus.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.bonuses.BonusReport
import com.foodsoul.presentation.feature.bonus.view.BonusItemView
import app.adapter.BaseRecyclerAdapter
import ru.FoodSoul.KrasnodarNet.R

class BonusReportAdapter : BaseRecyclerAdapter<BonusReport, BonusReportAdapter.BonusViewHolder>() {
    override fun bindHolder(holder: BonusViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun createHolder(
        parent: ViewGroup,
        viewType: Int
    ): BonusViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_bonus, parent, false)

        return BonusViewHolder(view)
    }

    class BonusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast needs list_item_bonus to have a BonusItemView as its root, or creating a holder
         * throws ClassCastException.
         */
        private val bonusItemView = itemView as BonusItemView

        fun bind(bonusReport: BonusReport) = bonusItemView.bind(bonusReport)
    }
}
