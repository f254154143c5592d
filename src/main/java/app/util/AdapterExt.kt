package app.util

import androidx.recyclerview.widget.RecyclerView

/**
 * True only when itemCount is 0. No other adapter state is checked.
 */
fun RecyclerView.Adapter<*>.isAdapterEmpty(): Boolean {
    return itemCount == 0
}
