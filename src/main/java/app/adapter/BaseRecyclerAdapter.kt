package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Адаптер списка элементов [items]. Наследник переопределяет либо методы RecyclerView.Adapter,
 * либо хуки getCount / getViewType / bindHolder / createHolder
 */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    val items: MutableList<T> = ArrayList()

    fun getItem(position: Int): T = items[position]

    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    open fun getCount(): Int = items.size

    open fun getViewType(position: Int): Int = 0

    open fun bindHolder(holder: VH, position: Int) {}

    open fun createHolder(parent: ViewGroup, viewType: Int): VH =
        throw UnsupportedOperationException("${javaClass.simpleName} creates its holders in onCreateViewHolder")

    override fun getItemCount(): Int = getCount()

    override fun getItemViewType(position: Int): Int = getViewType(position)

    override fun onBindViewHolder(holder: VH, position: Int) = bindHolder(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = createHolder(parent, viewType)
}
