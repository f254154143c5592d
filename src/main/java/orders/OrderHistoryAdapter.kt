/*
 * Holds the order list for the history screen; setItems replaces the list and addItems appends to
 * it, and both redraw all rows. Binding the last position reports that order through onLastShown,
 * which the host uses to request the next page. A tap on a row reports the order bound to it.
 */
package orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.offers.OrderDateFormatter
import app.util.formatCurrency
import com.foodsoul.data.dto.history.Order
import ru.FoodSoul.KrasnodarNet.R

/**
 * Заказы клиента: номер, дата, статус и сумма; нажатие открывает заказ, последняя строка просит следующую страницу
 */
class OrderHistoryAdapter(
    private val onOrderClick: (Order) -> Unit,
    private val onLastShown: (Order) -> Unit
) : RecyclerView.Adapter<OrderHistoryAdapter.OrderViewHolder>() {

    private val items = ArrayList<Order>()

    fun setItems(orders: List<Order>) {
        items.clear()
        addItems(orders)
    }

    fun addItems(orders: List<Order>) {
        items.addAll(orders)
        // Redraws every row, so the last row may be bound again and fire onLastShown again; the
        // host has to guard against repeats.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder =
        OrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_order_history, parent, false))

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.bind(items[position])
        // With 20 orders, binding position 19 fires onLastShown with the twentieth order.
        if (position == items.lastIndex) onLastShown(items[position])
    }

    inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val numberView: TextView = view.findViewById(R.id.orderHistoryNumber)
        private val dateView: TextView = view.findViewById(R.id.orderHistoryDate)
        private val statusView: TextView = view.findViewById(R.id.orderHistoryStatus)
        private val sumView: TextView = view.findViewById(R.id.orderHistorySum)
        private var order: Order? = null

        init {
            // Set once per holder. It reads the order field that bind updates, so a recycled row
            // opens the order it currently shows and an unbound row does nothing.
            view.setOnClickListener { order?.let(onOrderClick) }
        }

        fun bind(order: Order) {
            this.order = order
            // A null number shows just the № sign.
            numberView.text = "№${order.number.orEmpty()}"
            dateView.text = order.date?.let { OrderDateFormatter.formatDateTime(it) }
            statusView.text = order.status
            sumView.text = order.sumToPay.formatCurrency()
        }
    }
}
