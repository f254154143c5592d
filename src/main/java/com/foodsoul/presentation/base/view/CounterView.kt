/*
 * Compound view of a decrement control, a count text and an increment control, inflated from
 * custom_counter. It holds no count itself. setListener forwards taps to a CounterListener, and
 * the caller pushes the new value back with setCount and sets each button's enabled state.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Счётчик количества с кнопками «−» и «+»
 */
class CounterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    interface CounterListener {
        fun onIncrement()
        fun onDecrement()
    }

    private val decrementView: View
    private val countView: TextView
    private val incrementView: View

    init {
        gravity = Gravity.CENTER_VERTICAL
        View.inflate(context, R.layout.custom_counter, this)
        decrementView = findViewById(R.id.counterDecrement)
        countView = findViewById(R.id.counterCount)
        incrementView = findViewById(R.id.counterIncrement)
    }

    /**
     * Replaces any previous click handlers; until this is called, no click handler is set on
     * either control.
     */
    fun setListener(listener: CounterListener) {
        decrementView.setOnClickListener { listener.onDecrement() }
        incrementView.setOnClickListener { listener.onIncrement() }
    }

    fun setCount(count: Int) {
        countView.text = count.toString()
    }

    fun setIncrementEnabled(enabled: Boolean) {
        incrementView.isEnabled = enabled
        // A disabled control is also dimmed to DISABLED_ALPHA, which is 30% opacity.
        incrementView.alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    fun setDecrementEnabled(enabled: Boolean) {
        decrementView.isEnabled = enabled
        decrementView.alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    private companion object {
        const val DISABLED_ALPHA = 0.3f
    }
}
