/*
 * Shows a chat message's time and, only for messages sent by the client, a delivered or read tick,
 * coloring both by sender. The layout is inflated in init, and bindMessage then reads the model's
 * sender, status and date to set the visibility, tint and text of the bound children.
 */
package chat.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.offers.OrderDateFormatter
import app.util.bindView
import com.foodsoul.data.dto.chat.ChatUser
import com.foodsoul.data.dto.chat.Message
import com.foodsoul.data.dto.chat.MessageStatus
import com.google.android.material.color.MaterialColors
import ru.FoodSoul.KrasnodarNet.R

class MessageTimeStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val statusTimeForm: LinearLayout by bindView(R.id.message_time_status)
    private val statusDelivered: ImageView by bindView(R.id.message_status_delivered)
    private val statusRead: ImageView by bindView(R.id.message_status_read)
    private val timeMessage: TextView by bindView(R.id.message_time)

    init {
        // Inflating into this view in init puts the children in place before any bindView property
        // is first read in bindMessage.
        inflate(context, R.layout.custom_chat_message_date_and_status, this)
    }

    fun bindMessage(model: Message?) {
        // A null model counts as not from the client, so both ticks are hidden.
        val isFromClient = model?.from == ChatUser.CLIENT
        statusDelivered.visibility =
            if (isFromClient && model?.status == MessageStatus.DELIVERED) {
                View.VISIBLE
            } else {
                View.GONE
            }
        statusRead.visibility =
            if (isFromClient && model?.status == MessageStatus.READED) {
                View.VISIBLE
            } else {
                View.GONE
            }

        val color: Int
        // MaterialColors falls back to black when the theme attribute does not resolve.
        if (isFromClient) {
            color =
                MaterialColors.getColor(context, R.attr.colorMainText, Color.BLACK)
            statusDelivered.setColorFilter(color)
            statusRead.setColorFilter(color)
            timeMessage.setTextColor(color)
        } else {
            color =
                MaterialColors.getColor(context, R.attr.colorButtonText, Color.BLACK)
            timeMessage.setTextColor(color)
        }
        // The alpha is reapplied on every bind, whichever branch ran.
        statusTimeForm.alpha = 0.7f
        // With no date, the time view keeps whatever text it already had.
        model?.date?.let {
            timeMessage.text = OrderDateFormatter.formatTime(it)
        }
    }
}
