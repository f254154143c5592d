/*
 * Open base class for text views; when built from code with the default style argument, it picks
 * up the platform text-view style.
 */
package com.foodsoul.presentation.base.view.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class BaseTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr)
