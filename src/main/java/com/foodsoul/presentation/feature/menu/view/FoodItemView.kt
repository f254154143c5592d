/*
 * Food card used in two modes. In MENU it is bound with a Listener, a favourite flag and the cart;
 * in MODIFIERS it is bound with forBasket only. Every change ends in render, which redraws the
 * card from food's chosen parameter and the current mode. In MENU, count changes go to the
 * Listener and the count is read from food.parameterCount. In MODIFIERS the view changes
 * food.modifierCount itself, within 1..99, and reports through changeListener. setMode and
 * setEditable do not redraw, so they show only at the next bind or tap.
 */
package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.core.CartManager
import app.util.formatCurrency
import app.util.updateVisibility
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Карточка блюда: в меню - с избранным и счётчиком корзины, на экране модификаторов - шапка с количеством блюд
 */
class FoodItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Decides which count the card shows and whether taps go to Listener or to changeListener.
     */
    enum class Mode { MENU, MODIFIERS }

    /** Что изменилось в шапке экрана модификаторов */
    enum class FoodItemAction { FAVOURITE, COUNTER }

    /**
     * Only MENU mode calls it: the card tap, macros and count taps check the mode, and the
     * favourite button needs a listener, which only the four-argument bind sets.
     */
    interface Listener {
        fun onFoodClick(food: Food?)
        fun onMacrosClick(macros: Macros)
        fun onFavoriteAdd(food: Food?): Boolean
        fun onFavoriteToggle(id: Int): Boolean
        fun onFoodDecrease(food: Food?)
        fun onFoodIncrease(food: Food?)
    }

    private lateinit var imageView: WebImageView
    private lateinit var nameView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var parametersView: LinearLayout
    private lateinit var priceView: TextView
    private lateinit var oldPriceView: TextView
    private lateinit var favoriteView: View
    private lateinit var macrosView: View
    private lateinit var addView: View
    private lateinit var counterView: CounterView

    private var mode = Mode.MENU
    private var food: Food? = null
    private var listener: Listener? = null
    private var basket: CartManager? = null
    /**
     * Local copy of the favourite state, updated from the Listener's return values in
     * toggleFavorite.
     */
    private var isFavorite = false
    /**
     * Becomes isEnabled on each parameter chip in renderParameters.
     */
    private var editable = true
    /**
     * In MODIFIERS mode, true hides the counter.
     */
    private var forBasket = false
    private var changeListener: ((FoodItemAction) -> Unit)? = null
    private var needRedrawParametersListener: (() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        imageView = findViewById(R.id.food_image)
        nameView = findViewById(R.id.food_name)
        descriptionView = findViewById(R.id.food_description)
        parametersView = findViewById(R.id.food_parameters)
        priceView = findViewById(R.id.food_price)
        oldPriceView = findViewById(R.id.food_old_price)
        favoriteView = findViewById(R.id.food_favorite)
        macrosView = findViewById(R.id.food_macros)
        addView = findViewById(R.id.food_add)
        counterView = findViewById(R.id.food_counter)
        // The old price is struck through once here; render only changes its text and visibility.
        oldPriceView.paintFlags = oldPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // The whole-card tap opens the food only in MENU mode.
        setOnClickListener { if (mode == Mode.MENU) listener?.onFoodClick(food) }
        favoriteView.setOnClickListener { toggleFavorite() }
        macrosView.setOnClickListener {
            val food = food ?: return@setOnClickListener
            if (mode == Mode.MENU) listener?.onMacrosClick(food.chosenParameter)
            else changeListener?.invoke(FoodItemAction.FAVOURITE)
        }
        addView.setOnClickListener { increase() }
        counterView.setListener(object : CounterView.CounterListener {
            override fun onIncrement() = increase()
            override fun onDecrement() = decrease()
        })
    }

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun setChangeListener(listener: (FoodItemAction) -> Unit) {
        changeListener = listener
    }

    fun setNeedRedrawParametersListener(listener: () -> Unit) {
        needRedrawParametersListener = listener
    }

    /** Можно ли сменить параметр блюда (у позиции корзины нельзя) */
    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun bind(food: Food, forBasket: Boolean) {
        this.food = food
        // Leaves listener, basket and isFavorite as they were.
        this.forBasket = forBasket
        render()
    }

    fun bind(food: Food, listener: Listener, isFavorite: Boolean, basket: CartManager) {
        this.food = food
        this.listener = listener
        this.isFavorite = isFavorite
        this.basket = basket
        render()
    }

    private fun render() {
        // Does nothing until some bind has set food.
        val food = food ?: return
        val parameter = food.chosenParameter
        imageView.loadImage(food.image?.url, crossFade = true, centerCrop = true)
        nameView.text = food.name
        descriptionView.text = parameter.fullDescription
        descriptionView.updateVisibility(parameter.fullDescription.isNotEmpty())

        // Example: cost 500 with an offer price of 450 shows 450 and a struck-through 500; if the
        // offers leave 500, the old price is hidden.
        val price = parameter.applyOldPriceOffers(parameter.cost)
        priceView.text = price.formatCurrency()
        oldPriceView.text = parameter.cost.formatCurrency()
        oldPriceView.updateVisibility(price < parameter.cost)

        renderParameters(food)
        macrosView.updateVisibility(parameter.ifMacros())
        favoriteView.updateVisibility(mode == Mode.MENU)
        favoriteView.isSelected = isFavorite

        // MENU shows how many of the chosen parameter are in the cart (parameterCount); MODIFIERS
        // shows modifierCount.
        val count = if (mode == Mode.MENU) food.parameterCount else food.modifierCount
        val canOrder = !food.isOnlyInforming
        // The add button appears only in MENU when the count is 0; once the count is above 0 the
        // counter takes its place.
        addView.updateVisibility(canOrder && mode == Mode.MENU && count == 0)
        // у позиции корзины количество меняется в корзине, а не здесь
        counterView.updateVisibility(canOrder && if (mode == Mode.MENU) count > 0 else !forBasket)
        counterView.setCount(count)
        // In MODIFIERS, decrement is disabled at 1, the same floor that decrease enforces; MENU
        // leaves it enabled and lets the Listener decide.
        counterView.setDecrementEnabled(mode == Mode.MENU || count > 1)
    }

    private fun renderParameters(food: Food) {
        val parameters = food.parameters.orEmpty()
        // Chips are rebuilt on every render so the selected chip follows the chosen parameter;
        // with fewer than two parameters the row is hidden and left empty.
        parametersView.removeAllViews()
        parametersView.updateVisibility(parameters.size > 1)
        if (parameters.size < 2) return
        parameters.forEachIndexed { index, parameter ->
            val chip = BaseTextView(context).apply {
                text = parameter.fullDescription
                // setPadding takes raw pixels, so CHIP_PADDING is 16 px at any screen density.
                setPadding(CHIP_PADDING, CHIP_PADDING, CHIP_PADDING, CHIP_PADDING)
                isSelected = parameter.parameterId == food.chosenParameterId
                alpha = if (isSelected) 1f else UNSELECTED_ALPHA
                isEnabled = editable
                setOnClickListener { selectParameter(index) }
            }
            parametersView.addView(chip)
        }
    }

    private fun selectParameter(index: Int) {
        val food = food ?: return
        // Tapping the chip that is already chosen does nothing.
        if (food.parameters?.getOrNull(index)?.parameterId == food.chosenParameterId) return
        food.chosenParameterPosition = index
        // In MENU the count is read again from the cart for the newly chosen parameter, and
        // becomes 0 when no cart was bound.
        if (mode == Mode.MENU) {
            // счётчик меню показывает количество выбранного параметра в корзине
            food.parameterCount = basket?.getCountForParameter(food.chosenParameterId) ?: 0
        } else {
            // In MODIFIERS the host is asked to redraw its parameters and is told the counter
            // changed.
            needRedrawParametersListener?.invoke()
            changeListener?.invoke(FoodItemAction.COUNTER)
        }
        render()
    }

    private fun toggleFavorite() {
        val food = food ?: return
        val listener = listener ?: return
        // If the food is a favourite, a true result from onFavoriteToggle makes it false;
        // otherwise the result of onFavoriteAdd becomes the new state.
        isFavorite = if (isFavorite) !listener.onFavoriteToggle(food.id) else listener.onFavoriteAdd(food)
        favoriteView.isSelected = isFavorite
    }

    private fun increase() {
        val food = food ?: return
        if (mode == Mode.MENU) {
            listener?.onFoodIncrease(food)
        } else {
            // Capped at MAX_COUNT: at 99, a tap changes nothing and fires no callback.
            if (food.modifierCount >= MAX_COUNT) return
            food.modifierCount++
            changeListener?.invoke(FoodItemAction.COUNTER)
        }
        // render reads food again, so the card shows whatever count is now stored on food.
        render()
    }

    private fun decrease() {
        val food = food ?: return
        if (mode == Mode.MENU) {
            listener?.onFoodDecrease(food)
        } else {
            // Floor of 1: at 1, a tap changes nothing and fires no callback.
            if (food.modifierCount <= 1) return
            food.modifierCount--
            changeListener?.invoke(FoodItemAction.COUNTER)
        }
        render()
    }

    private companion object {
        const val MAX_COUNT = 99
        const val CHIP_PADDING = 16
        const val UNSELECTED_ALPHA = 0.5f
    }
}
