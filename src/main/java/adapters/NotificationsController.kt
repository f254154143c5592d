/*
 * Shows notifications and asks for the next page when the last row is bound. The caller passes a
 * listener that gets the last shown notification, fills the first page with setItems, appends
 * pages with addItems and allows paging with setLoaded(true). An empty page stops paging until
 * setItems is called again.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.offers.OrderDateFormatter
import app.util.bindView
import com.foodsoul.data.dto.Notification
import ru.FoodSoul.KrasnodarNet.R

/**
 * Список уведомлений с подгрузкой: когда показан последний пункт, просит следующие после него
 */
class NotificationsController : RecyclerView.Adapter<NotificationsController.NotificationViewHolder>() {

    private val items = ArrayList<Notification>()
    private var onLoadMore: ((Notification?) -> Unit)? = null
    /**
     * Guards against duplicate requests: it is false at start, cleared when a request goes out,
     * and set again by addItems or setLoaded.
     */
    private var isLoaded = false
    private var hasMore = true

    fun setOnLoadMoreListener(listener: (Notification?) -> Unit) {
        onLoadMore = listener
    }

    fun setItems(notifications: List<Notification>?) {
        items.clear()
        items.addAll(notifications.orEmpty())
        // isLoaded is left unchanged, so paging after a new list waits for setLoaded(true) or
        // addItems.
        hasMore = true
        notifyDataSetChanged()
    }

    /** Следующая страница; пустая значит, что уведомлений больше нет */
    fun addItems(notifications: List<Notification>?) {
        // It is set even for an empty page, so every answer ends the wait for the current request.
        isLoaded = true
        if (notifications.isNullOrEmpty()) {
            hasMore = false
            return
        }
        val start = items.size
        items.addAll(notifications)
        notifyItemRangeInserted(start, notifications.size)
    }

    /** Сколько уведомлений уже показано */
    fun lastPosition(): Int = items.size

    fun setLoaded(loaded: Boolean) {
        isLoaded = loaded
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_notification, parent, false))

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(items[position])
        // With 20 rows, binding the twentieth row sends one request carrying that notification.
        // Scrolling away and back re-binds the row but sends nothing until the page arrives.
        if (position == items.size - 1 && isLoaded && hasMore) {
            isLoaded = false
            onLoadMore?.invoke(items.lastOrNull())
        }
    }

    class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView by itemView.bindView<TextView>(R.id.notification_title)
        private val messageView by itemView.bindView<TextView>(R.id.notification_message)
        private val dateView by itemView.bindView<TextView>(R.id.notification_date)

        fun bind(notification: Notification) {
            titleView.text = notification.title
            messageView.text = notification.message
            // A null date clears the date text.
            dateView.text = notification.date?.let { OrderDateFormatter.formatDateTime(it) }
        }
    }
}
