/*
 * Base holder for expandable rows: a click on the bound view flips isExpanded, lets the subclass
 * redraw through onExpandChanged, and then reports adapterPosition and type to callback.
 */
package expandable

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemListener
import expandable.type.ExpandType

abstract class ExpandableViewHolder : RecyclerView.ViewHolder {

    var isExpanded: Boolean = false
    var callback: ItemListener? = null
    /**
     * Defaults to CHILD; the adapter sets GRANDPARENT or PARENT when it creates holders.
     */
    var type: ExpandType = ExpandType.CHILD

    abstract fun onExpandChanged()

    protected fun bindClickListener(view: View) {
        view.setOnClickListener {
            if (isExpanded) {
                collapseItem()
            } else {
                expandItem()
            }
        }
    }

    constructor(itemView: View) : super(itemView)

    private fun collapseItem() {
        isExpanded = false
        onExpandChanged()
        callback?.onItemRemoved(adapterPosition, type)
    }

    private fun expandItem() {
        isExpanded = true
        onExpandChanged()
        callback?.onItemInserted(adapterPosition, type)
    }
}
