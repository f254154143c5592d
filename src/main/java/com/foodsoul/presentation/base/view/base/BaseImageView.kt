/*
 * Open base class for image views that adds a one-call tint: setImageColor lays the color over the
 * whole image as a color filter.
 */
package com.foodsoul.presentation.base.view.base

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView

open class BaseImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    fun setImageColor(@ColorInt color: Int) {
        setColorFilter(color)
    }
}
