/*
 * Centered clickable layout with a title and a CostTextView price. The price keeps whatever
 * visibility the layout gives it until setPrice is called.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.updateVisibility
import com.foodsoul.presentation.base.view.costView.CostTextView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Основная кнопка экрана: надпись и, если задана, цена
 */
class PrimaryButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val priceView: CostTextView

    init {
        gravity = Gravity.CENTER
        View.inflate(context, R.layout.custom_primary_button, this)
        titleView = findViewById(R.id.primaryButtonTitle)
        priceView = findViewById(R.id.primaryButtonPrice)
        isClickable = true
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setPrice(price: Double) {
        priceView.cost = price
        // Once setPrice has been called the price stays visible, because no method here hides it
        // again.
        priceView.updateVisibility(true)
    }
}
