/*
 * Shows money as text, either as a plain amount or as a cart line in the form count × price =
 * total. The cost setter also stores the amount in the view's tag, which costTag exposes as the
 * last amount shown. The current* fields keep the last cart-line values for callers to read back.
 */
package com.foodsoul.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import app.util.formatCurrency
import app.util.formatCurrencyRounded
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.presentation.base.view.base.BaseTextView

/**
 * Цена: сумма, либо для позиции корзины «количество × цена = итог»
 */
class CostTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    BaseTextView(context, attrs, defStyleAttr), CostDisplay {

    var currentCartItemCost: Double = 0.0
        private set
    var currentCartItemCount: Int = 0
        private set
    var currentCartFullCost: Double = 0.0
        private set

    override var cost: Double = 0.0
        set(value) {
            field = value
            // Kept in tag so that costTag returns the amount set last.
            tag = value
            text = value.formatCurrency()
        }

    override val costTag: Any?
        get() = tag

    override fun setCostRounded(value: Double, round: Int) {
        // Assigning cost updates the field and the tag and writes the full-precision text; the
        // next line then replaces that text with the rounded form.
        cost = value
        text = value.formatCurrencyRounded(round)
    }

    fun setAnimatedValues(cost: Double, count: Int, fullCost: Double) {
        currentCartItemCost = cost
        currentCartItemCount = count
        currentCartFullCost = fullCost
        // For count 2, cost 150 and fullCost 300 the text is "2 × 150 = 300", each number in
        // currency format; a count of 1 or less shows only fullCost.
        text = if (count > 1) "$count × ${cost.formatCurrency()} = ${fullCost.formatCurrency()}" else fullCost.formatCurrency()
    }

    fun setFullCost(item: CartOrderItem) {
        // The total is derived here, so a count of 3 at cost 100 passes fullCost 300.
        setAnimatedValues(item.cost, item.count, item.cost * item.count)
    }
}
