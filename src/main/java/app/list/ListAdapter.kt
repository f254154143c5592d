package app.list

import androidx.recyclerview.widget.RecyclerView

/**
 * Адаптер неизменного списка; наследник создаёт держатели и заполняет их в [onBindItem]
 */
abstract class ListAdapter<T, VH : RecyclerView.ViewHolder>(private val items: List<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun onBindItem(holder: VH?, position: Int)

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindItem(holder as? VH, position)
}
