package app.listener

import expandable.type.ExpandType

/**
 * An interface for receiving callbacks when items are inserted or removed.
 */
interface ItemListener {
    fun onItemRemoved(position: Int, expandType: ExpandType)

    fun onItemInserted(position: Int, expandType: ExpandType)
}
