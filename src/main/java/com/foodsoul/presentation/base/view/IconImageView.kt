package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import com.foodsoul.presentation.base.view.base.BaseImageView

/**
 * Иконка-кнопка
 */
class IconImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseImageView(context, attrs, defStyleAttr) {

    init {
        // Clickable even before a listener is set, so it consumes touches.
        isClickable = true
    }
}
