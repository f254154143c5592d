/*
 * Fills one feedback row from a FeedBack: author, kind label, date and message. The author line is
 * hidden only in the FEEDBACK_USER list and shown for any other list type, including null.
 */
package com.foodsoul.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.complaint.FeedbackListType
import app.offers.OrderDateFormatter
import app.util.bindView
import app.util.getStringOrEmpty
import app.util.updateVisibility
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedBackType
import ru.FoodSoul.KrasnodarNet.R

/**
 * Отзыв в списке: автор (в общем списке), вид, дата и текст
 */
class FeedBackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val authorView by bindView<TextView>(R.id.feedback_author)
    private val typeView by bindView<TextView>(R.id.feedback_type)
    private val dateView by bindView<TextView>(R.id.feedback_date)
    private val messageView by bindView<TextView>(R.id.feedback_message)

    @Suppress("UNUSED_PARAMETER")
    fun bindFeedback(item: FeedBack, listType: FeedbackListType?, onItemCheck: ((id: String, checked: Boolean) -> Unit)?) {
        authorView.text = item.name
        // The author is shown for every list type except FEEDBACK_USER, null included.
        authorView.updateVisibility(listType != FeedbackListType.FEEDBACK_USER)
        // Only COMPLAINT gets the complaint label; every other type is labeled as feedback.
        typeView.text = getStringOrEmpty(if (item.type == FeedBackType.COMPLAINT) R.string.feedback_type_complaint else R.string.feedback_type_feedback)
        // A null date leaves the text empty.
        dateView.text = item.date?.let { OrderDateFormatter.formatDateTime(it) }
        messageView.text = item.message
    }
}
