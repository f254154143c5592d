/*
 * Full-area frame holding a centered ProgressBar, hidden at start and toggled through
 * ActionListener: onAction shows it and onDismiss hides it.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.sheet.ActionListener
import app.util.setGone
import app.util.setVisible

/**
 * Индикатор загрузки поверх экрана: виден, пока идёт запрос
 */
class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ActionListener {

    init {
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starts gone, so it does not cover the screen before onAction is called.
        setGone()
    }

    override fun onAction() = setVisible()

    override fun onDismiss() = setGone()
}
