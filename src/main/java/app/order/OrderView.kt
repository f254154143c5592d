/*
 * Screen contract for one past order: it shows the order and accepts handlers for cancel, repeat,
 * pay and feedback actions.
 */
package app.order

import app.sheet.ActionListener
import com.foodsoul.data.dto.history.Order

interface OrderView : ActionListener {

    fun showOrder(order: Order)

    fun setCancelClick(action: () -> Unit)

    fun setRepeatClick(action: () -> Unit)

    fun setPayClick(action: () -> Unit)

    fun setWriteFeedback(action: () -> Unit)
}
