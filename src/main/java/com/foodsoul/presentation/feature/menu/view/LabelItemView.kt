/*
 * Filter chip for a food label: its background comes from the label's colour, and a click reports
 * the label, or null when the chip is already selected.
 */
package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.presentation.base.view.base.BaseTextView

/**
 * Метка блюд для фильтра меню; повторное нажатие на выбранную метку снимает фильтр
 */
class LabelItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTextView(context, attrs, defStyleAttr) {

    private var label: Label? = null
    /**
     * Taken from the background at construction and used when a label has no colour or one that
     * cannot be parsed.
     */
    private val defaultColor = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT

    fun bind(label: Label) {
        this.label = label
        text = label.name
        // Color.parseColor throws IllegalArgumentException on text it cannot read; runCatching
        // turns that into the default background.
        setBackgroundColor(label.color?.let { color ->
            runCatching { Color.parseColor(color) }.getOrNull()
        } ?: defaultColor)
    }

    fun setLabelListener(listener: (Label?) -> Unit) {
        // isSelected is read at click time, so a second tap on the selected label sends null,
        // which MenuView.showLabel treats as clearing the filter.
        setOnClickListener { listener(if (isSelected) null else label) }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        alpha = if (selected) 1f else UNSELECTED_ALPHA
    }

    private companion object {
        const val UNSELECTED_ALPHA = 0.6f
    }
}
