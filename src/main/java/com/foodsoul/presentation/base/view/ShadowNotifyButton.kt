/*
 * Vertical card with a title and an accent-coloured action button, drawn with a rounded shadow on
 * a white background. Texts come either as strings or as resource ids. setTexts resolves the ids
 * and delegates to setContent.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import app.util.dpToPx
import app.util.getAccentColor
import app.util.getStringOrEmpty
import app.util.setRoundedShadow
import app.util.updateVisibility
import ru.FoodSoul.KrasnodarNet.R

/**
 * Карточка с тенью: сообщение (например, о пустом списке) и кнопка действия
 */
class ShadowNotifyButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val buttonView: TextView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.custom_shadow_notify_button, this)
        titleView = findViewById(R.id.shadowNotifyTitle)
        buttonView = findViewById(R.id.shadowNotifyButton)
        buttonView.setTextColor(context.getAccentColor())
        // Both sizes are given in dp and converted to pixels, so the shape scales with screen
        // density.
        setRoundedShadow(context.dpToPx(8).toFloat(), context.dpToPx(4).toFloat(), backgroundColor = Color.WHITE)
    }

    fun setContent(title: String, button: String?) {
        titleView.text = title
        // A null button text leaves the button empty but still visible; setButtonVisibility hides
        // it.
        buttonView.text = button
    }

    fun setTexts(@StringRes title: Int, @StringRes button: Int) {
        setContent(getStringOrEmpty(title), getStringOrEmpty(button))
    }

    fun setButtonVisibility(visible: Boolean) {
        buttonView.updateVisibility(visible)
    }

    fun setOnButtonClickListener(listener: OnClickListener) {
        buttonView.setOnClickListener(listener)
    }
}
