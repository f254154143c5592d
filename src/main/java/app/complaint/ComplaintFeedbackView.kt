/*
 * Provides a complaint entry form made of a text field and a send button. The field gets a
 * background from BackgroundFactory and a 595-character limit. To keep the field clear of the
 * on-screen keyboard, it adds a 170 dp bottom margin. On API 30 and later this follows the IME
 * visibility once a keyboard inset animation ends. On older versions it follows the field's focus
 * instead. The typed text goes to a caller-supplied listener on each button tap.
 */
package app.complaint

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.util.BackgroundFactory
import app.util.bindView
import app.util.dpToPx
import app.util.setMaxLength
import com.foodsoul.presentation.base.view.base.BaseEditText
import ru.FoodSoul.KrasnodarNet.R

class ComplaintFeedbackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val feedbackText by bindView<BaseEditText>(R.id.bs_complaint_text)

    private val sendButton by bindView<Button>(R.id.bs_complaint_button)

    init {
        // The layout has to be inflated first, because the fields bound below are used right after
        // this call and their ids come from this layout.
        inflate(context, R.layout.bs_send_complaint, this)

        feedbackText.background = BackgroundFactory.createBackground(context)
        feedbackText.setMaxLength(595)

        if (Build.VERSION.SDK_INT >= 30) {
            // make room for the keyboard once its animation has finished
            setWindowInsetsAnimationCallback(object : WindowInsetsAnimation.Callback(
                WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP
            ) {

                // Insets pass through untouched while the animation runs, so the margin changes
                // only once, in onEnd.
                override fun onProgress(
                    insets: WindowInsets, runningAnimations: MutableList<WindowInsetsAnimation>
                ):
                WindowInsets = insets

                override fun onEnd(animation: WindowInsetsAnimation) {
                    super.onEnd(animation)
                    // Reading the final insets covers both directions: the margin is added when
                    // the keyboard has appeared and removed to 0 when it has gone.
                    setMarginBottom(rootWindowInsets.isVisible(WindowInsets.Type.ime()))
                }

            })
        } else {
            feedbackText.setOnFocusChangeListener { _, hasFocus ->
                setMarginBottom(hasFocus)
            }
        }
    }

    private fun setMarginBottom(show: Boolean) {
        val layoutParams = feedbackText.layoutParams as MarginLayoutParams
        layoutParams.bottomMargin = if (show) context.dpToPx(170) else 0
        // Assigning the params back is what makes the new bottom margin take effect on the next
        // layout.
        feedbackText.layoutParams = layoutParams
    }

    /**
     * Each call replaces the previous click listener, and the text is read at tap time, not when
     * the listener is set.
     */
    fun setOnSendListener(listener: (String) -> Unit) {
        sendButton.setOnClickListener {
            listener.invoke(feedbackText.text.toString())
        }
    }

    companion object {

        fun create(context: Context): ComplaintFeedbackView = ComplaintFeedbackView(context)
    }
}
