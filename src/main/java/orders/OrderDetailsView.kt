/*
 * Renders one order for OrderDetailsFragments: a titled field list with number, time, status and
 * sum, then one basket-style row per cart item. Both containers are emptied before refilling, so
 * showOrder can be called on every reload. The click setters only attach the given actions to
 * their buttons, and onAction and onDismiss toggle the progress view.
 */
package orders

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.offers.OrderDateFormatter
import app.order.CartOrderViewHolder
import app.order.OrderView
import app.profile.PhoneFormField
import app.util.bindView
import app.util.formatCurrency
import app.util.updateVisibility
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Один заказ: номер, время, статус, сумма и позиции; повторить, отменить, оплатить, оставить отзыв
 */
class OrderDetailsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), OrderView {

    private val fieldsContainer by bindView<LinearLayout>(R.id.orderDetailsFields)
    private val itemsContainer by bindView<LinearLayout>(R.id.orderDetailsItems)
    private val repeatButton by bindView<View>(R.id.orderDetailsRepeat)
    private val cancelButton by bindView<View>(R.id.orderDetailsCancel)
    private val payButton by bindView<View>(R.id.orderDetailsPay)
    private val feedbackButton by bindView<View>(R.id.orderDetailsFeedback)
    private val progressView by bindView<View>(R.id.orderDetailsProgress)

    override fun showOrder(order: Order) {
        // A null date gives a null time value; the number and status pass through as they are.
        val fields = listOf(
            PhoneFormField(TextDataModelName.ORDER_NUMBER, order.number),
            PhoneFormField(TextDataModelName.ORDER_TIME, order.date?.let { OrderDateFormatter.formatDateTime(it) }),
            PhoneFormField(TextDataModelName.ORDER_STATUS, order.status),
            PhoneFormField(TextDataModelName.ORDER_TOTAL, order.sumToPay.formatCurrency())
        )
        // Without clearing, each reload would append another field list and another copy of the
        // items.
        fieldsContainer.removeAllViews()
        fieldsContainer.addView(TitleListView(context).apply { setItems(null, fields, fieldsContainer) })
        itemsContainer.removeAllViews()
        // A missing cart yields no rows; each row is inflated detached and bound by
        // CartOrderViewHolder before being added.
        order.cart?.items.orEmpty().forEach { item ->
            val row = LayoutInflater.from(context).inflate(R.layout.list_item_basket, itemsContainer, false)
            CartOrderViewHolder(row).bind(item)
            itemsContainer.addView(row)
        }
        // The pay button is shown only when the order has a urlBack, the same condition payOrder
        // checks before navigating.
        payButton.updateVisibility(order.urlBack != null)
    }

    override fun setCancelClick(action: () -> Unit) = cancelButton.setOnClickListener { action() }

    override fun setRepeatClick(action: () -> Unit) = repeatButton.setOnClickListener { action() }

    override fun setPayClick(action: () -> Unit) = payButton.setOnClickListener { action() }

    override fun setWriteFeedback(action: () -> Unit) = feedbackButton.setOnClickListener { action() }

    override fun onAction() = progressView.updateVisibility(true)

    override fun onDismiss() = progressView.updateVisibility(false)
}
