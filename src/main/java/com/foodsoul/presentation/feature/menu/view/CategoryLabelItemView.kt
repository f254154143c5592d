/*
 * Text chip for one category in the horizontal category strip; it keeps the bound item for its
 * click callback and dims itself when not selected.
 */
package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import com.foodsoul.data.dto.foods.LightCategoryFood
import com.foodsoul.presentation.base.view.base.BaseTextView

/**
 * Категория в горизонтальном списке категорий; выбранная выделена
 */
class CategoryLabelItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTextView(context, attrs, defStyleAttr) {

    private var item: LightCategoryFood? = null

    fun bind(item: LightCategoryFood, isMain: Boolean) {
        // Stored so the click listener, set once, reports whichever category was bound last.
        this.item = item
        text = item.name
        // первая категория отступает от края списка
        setPaddingRelative(if (isMain) paddingEnd * 2 else paddingEnd, paddingTop, paddingEnd, paddingBottom)
    }

    fun setLabelListener(listener: (LightCategoryFood?) -> Unit) {
        // The listener gets null if the view is clicked before any bind.
        setOnClickListener { listener(item) }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Selected chips are fully opaque; the others are drawn at 0.6 alpha.
        alpha = if (selected) 1f else UNSELECTED_ALPHA
    }

    private companion object {
        const val UNSELECTED_ALPHA = 0.6f
    }
}
