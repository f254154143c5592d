/*
 * Draws one modifier row of a dish. onFinishInflate finds the child views and wires the taps. bind
 * stores the food, its modifier group, the modifier and a listener, then draws the row. add and
 * remove pass changes to the listener and redraw. The layout decides which control exists: with a
 * check view the whole row toggles, with a CounterView its buttons add or remove. setBasketMode
 * and setInformingMode change only how render draws the price and controls, and setItemPosition
 * adds group padding.
 */
package com.foodsoul.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.margins.ItemPosition
import app.util.formatCurrency
import app.util.updateVisibility
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.presentation.base.view.CounterView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Строка модификатора: отметка (группы «по одному») или счётчик (группы без ограничения количества)
 */
class ModifiersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The two change callbacks receive the lambda set through setNotifyListener, so the handler
     * decides when to invoke it.
     */
    interface ModifiersViewListener {
        fun onModifierTapped(modifier: Modifier)
        fun onCategoryModifierChanged(categoryModifiers: CategoryModifiers, modifier: Modifier, notifyListener: () -> Unit)
        fun onModifierCountChanged(modifier: Modifier, notifyListener: () -> Unit)
    }

    lateinit var divider: View
        private set
    private lateinit var nameView: TextView
    private lateinit var priceView: TextView
    private lateinit var infoView: View
    /**
     * These are nullable because the inflated layout may lack either view. A present check view
     * makes the whole row clickable.
     */
    private var checkView: View? = null
    private var counterView: CounterView? = null

    private var food: Food? = null
    private var categoryModifiers: CategoryModifiers? = null
    private var modifier: Modifier? = null
    private var listener: ModifiersViewListener? = null
    /**
     * The default does nothing, so add and remove can pass it even when setNotifyListener was
     * never called.
     */
    private var notifyListener: () -> Unit = {}
    private var basketMode = false
    private var informingMode = false
    private var basePaddingTop = 0
    private var basePaddingBottom = 0

    override fun onFinishInflate() {
        super.onFinishInflate()
        divider = findViewById(R.id.modifier_divider)
        nameView = findViewById(R.id.modifier_name)
        priceView = findViewById(R.id.modifier_price)
        infoView = findViewById(R.id.modifier_info)
        checkView = findViewById(R.id.modifier_check)
        counterView = findViewById(R.id.modifier_counter)
        // The base padding is saved once here, so setItemPosition adds group padding to these
        // values instead of stacking on earlier calls.
        basePaddingTop = paddingTop
        basePaddingBottom = paddingBottom

        infoView.setOnClickListener { modifier?.let { listener?.onModifierTapped(it) } }
        if (checkView != null) {
            setOnClickListener {
                val modifier = modifier ?: return@setOnClickListener
                // The tap toggles the modifier: count 1 calls remove, count 0 calls add.
                if (modifier.count > 0) remove() else add()
            }
        }
        counterView?.setListener(object : CounterView.CounterListener {
            override fun onIncrement() = add()
            override fun onDecrement() = remove()
        })
    }

    fun setNotifyListener(listener: () -> Unit) {
        notifyListener = listener
    }

    fun bind(food: Food, categoryModifiers: CategoryModifiers, modifier: Modifier, listener: ModifiersViewListener) {
        this.food = food
        this.categoryModifiers = categoryModifiers
        this.modifier = modifier
        this.listener = listener
        render()
    }

    /** Позиция корзины: цена модификатора показывается со скидками позиции */
    fun setBasketMode() {
        basketMode = true
        render()
    }

    /** Блюдо только для информации: модификаторы не выбираются */
    fun setInformingMode() {
        informingMode = true
        render()
    }

    fun setItemPosition(position: ItemPosition) {
        val extra = resources.getDimensionPixelSize(R.dimen.modifiers_group_padding)
        val top = position == ItemPosition.FIRST || position == ItemPosition.ALONE
        val bottom = position == ItemPosition.LAST || position == ItemPosition.ALONE
        // ALONE gets the extra padding on both sides, FIRST only on top, LAST only at the bottom.
        // Any other position gets only the base padding.
        setPadding(paddingLeft, basePaddingTop + if (top) extra else 0, paddingRight, basePaddingBottom + if (bottom) extra else 0)
    }

    /**
     * Adding reports the group as well as the modifier, while remove reports only the modifier.
     * Both redraw right after the callback, so render shows whatever count the modifier has then.
     */
    private fun add() {
        val group = categoryModifiers ?: return
        val modifier = modifier ?: return
        listener?.onCategoryModifierChanged(group, modifier, notifyListener)
        render()
    }

    private fun remove() {
        val modifier = modifier ?: return
        listener?.onModifierCountChanged(modifier, notifyListener)
        render()
    }

    /**
     * Nothing happens until bind supplies food and modifier. Setting a mode before bind only
     * stores the flag.
     */
    private fun render() {
        val food = food ?: return
        val modifier = modifier ?: return
        nameView.text = modifier.name
        // The call passes !basketMode, so basket rows and menu rows calculate the price
        // differently. The price view is hidden when the price is zero or below.
        val price = modifier.getCalculatedPrice(food.chosenParameter, !basketMode)
        priceView.text = "+" + price.formatCurrency()
        priceView.updateVisibility(price > 0)
        infoView.updateVisibility(modifier.ifMacros())
        checkView?.isSelected = modifier.count > 0
        // Informing mode hides the check and the counter and makes the row non-clickable. The info
        // button still depends only on ifMacros.
        checkView?.updateVisibility(!informingMode)
        counterView?.setCount(modifier.count)
        counterView?.setDecrementEnabled(modifier.count > 0)
        counterView?.updateVisibility(!informingMode)
        isClickable = !informingMode
    }
}
