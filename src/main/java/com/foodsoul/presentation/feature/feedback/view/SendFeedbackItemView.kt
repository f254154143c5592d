/*
 * Holds the form for sending a feedback message with an optional attached image, together with the
 * "only my feedback" toggle. Sending needs the id of the feedback kind, which arrives separately
 * through showSendResult. The send button stays disabled until a response containing a FEEDBACK
 * entry arrives. setupSendForm wires the callbacks, showAttachedImage keeps the chosen file for
 * the next send, and clearForm resets the text and the image.
 */
package com.foodsoul.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import app.util.bindView
import app.util.hideKeyboard
import app.util.updateVisibility
import com.bumptech.glide.Glide
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.dto.feedback.OrderFeedBack
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.presentation.base.view.base.BaseEditText
import ru.FoodSoul.KrasnodarNet.R
import java.io.File

/**
 * Форма отзыва в начале списка отзывов: текст, приложенная картинка, флажок "только мои отзывы"
 */
class SendFeedbackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val feedbackText by bindView<BaseEditText>(R.id.send_feedback_text)
    private val feedbackImage by bindView<ImageView>(R.id.send_feedback_image)
    private val onlyMine by bindView<CheckBox>(R.id.send_feedback_mine)
    private val sendButton by bindView<Button>(R.id.send_feedback_button)

    /** Вид обращения "отзыв", под id которого форма отправляет текст */
    private var feedbackKind: OrderFeedBack? = null
    private var imageFile: File? = null

    fun setupSendForm(
        onChecked: ((Boolean) -> Unit)?,
        onSend: ((text: String, type: FeedBackType, image: File?, feedbackId: String) -> Unit)?,
        recyclerView: RecyclerView?
    ) {
        // Reflects whatever kind is already known, so setupSendForm and showSendResult can be
        // called in either order.
        sendButton.isEnabled = feedbackKind != null
        onlyMine.setOnCheckedChangeListener { _, checked -> onChecked?.invoke(checked) }
        sendButton.setOnClickListener {
            // Guards a second time in case the button is clicked while no kind is known.
            val kind = feedbackKind ?: return@setOnClickListener
            recyclerView?.hideKeyboard()
            // The text is trimmed, the type is always FEEDBACK and the id is the kind's id as a
            // string; the form is not cleared here.
            onSend?.invoke(feedbackText.text.toString().trim(), FeedBackType.FEEDBACK, imageFile, kind.id.toString())
        }
    }

    fun showSendResult(result: OrderFeedBackResponse?) {
        // Takes the first FEEDBACK entry of the response; a null response, null data or no such
        // entry disables sending.
        feedbackKind = result?.data?.firstOrNull { it.type == FeedBackType.FEEDBACK }
        sendButton.isEnabled = feedbackKind != null
    }

    fun showAttachedImage(file: File?) {
        // A null file hides the image and removes it from the next send; a file is kept and shown
        // center-cropped.
        imageFile = file
        feedbackImage.updateVisibility(file != null)
        if (file != null) Glide.with(this).load(file).centerCrop().into(feedbackImage)
    }

    fun clearForm() {
        feedbackText.setText("")
        showAttachedImage(null)
    }
}
