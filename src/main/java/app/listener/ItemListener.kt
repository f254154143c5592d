package app.listener

import app.expand.ExpandType

/**
 * An interface for receiving callbacks when items are inserted or removed.
 */
interface ItemListener {
    fun onItemRemoved(position: Int, expandType: ExpandType)

    fun onItemInserted(position: Int, expandType: ExpandType)
}
