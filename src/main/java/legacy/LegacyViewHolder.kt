package legacy

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Держатель строки категории, когда категории показаны горизонтальным списком и не раскрываются
 */
open class LegacyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
