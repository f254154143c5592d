/*
 * Shows a send-feedback form in the first row and the feedback items below it, so row positions
 * run one ahead of item indexes. The adapter keeps the most recently created form view so that
 * showResponse, showImage and clearSendItem can reach it. It also keeps the RecyclerView while
 * attached and passes it to the form. Callbacks and listType are read when a row is bound, so a
 * change only reaches rows bound after it.
 */
package app.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.complaint.FeedbackListType
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.presentation.feature.feedback.view.FeedBackItemView
import com.foodsoul.presentation.feature.feedback.view.SendFeedbackItemView
import ru.FoodSoul.KrasnodarNet.R
import java.io.File

class FeedbackAdapter : BaseRecyclerAdapter<FeedBack, RecyclerView.ViewHolder>() {

    var onCheckedChanged: ((Boolean) -> Unit)? = null
    var onFeedbackSend: ((text: String, type: FeedBackType, image: File?, feedbackId: String) -> Unit)? = null
    var sendItemView: SendFeedbackItemView? = null
        private set

    var listType: FeedbackListType? = null
    var onItemCheck: ((id: String, checked: Boolean) -> Unit)? = null

    private var recyclerView: RecyclerView? = null

    fun showResponse(result: OrderFeedBackResponse?) {
        sendItemView?.showSendResult(result)
    }

    fun showImage(imageFile: File?) {
        sendItemView?.showAttachedImage(imageFile)
    }

    override fun getCount(): Int {
        // The extra row is the send form, so an empty list still shows one row.
        return items.size + 1
    }

    // The send form always takes the first row, the feedback items follow it
    override fun getViewType(position: Int): Int {
        return if (position == 0) {
            1
        } else {
            2
        }
    }

    override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SendViewHolder) {
            holder.bind()

        } else if (holder is FeedbackViewHolder) {
            // Row 0 is the form, so row 3 shows items[2].
            holder.bind(items[position - 1])
        }
    }

    override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_send_feedback, parent, false)

            // Each newly created form view replaces the stored one, and the forwarding methods
            // then act only on the latest.
            sendItemView = view as SendFeedbackItemView

            return SendViewHolder(view)

        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_feedback, parent, false)

            return FeedbackViewHolder(view)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so the send form can use the list it sits in; cleared on detach so the adapter does
        // not keep the view alive.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun clearSendItem() {
        sendItemView?.clearForm()
    }

    fun removeFeedback(feedbackId: String) {
        // With duplicate ids only the last match is removed and an unknown id changes nothing.
        val index = items.indexOfLast { it.id == feedbackId }

        if (index >= 0) {
            items.removeAt(index)

            // The whole list is rebound, which also rebinds the form row.
            notifyDataSetChanged()
        }
    }

    inner class FeedbackViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val feedbackView: FeedBackItemView

        init {
            feedbackView = view as FeedBackItemView
        }

        fun bind(item: FeedBack) {
            // The current list type and check callback are handed to the view on every bind.
            feedbackView.bindFeedback(item, listType, onItemCheck)
        }
    }

    inner class SendViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val sendView: SendFeedbackItemView = view as SendFeedbackItemView

        fun bind() {
            // The form gets the callbacks and the RecyclerView as they are at bind time, so the
            // RecyclerView is null before attachment.
            sendView.setupSendForm(onCheckedChanged, onFeedbackSend, recyclerView)
        }
    }
}
