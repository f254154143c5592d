package com.foodsoul.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * Барабан выбора строки из списка
 */
class WheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    init {
        // Blocks focus on the inner text field, so the value is changed only by scrolling and no
        // keyboard appears.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    var data: List<String> = emptyList()
        set(value) {
            field = value
            // Old labels are dropped first because the labels must cover the whole value range; a
            // shorter old array would be rejected once the maximum changes.
            displayedValues = null
            minValue = 0
            maxValue = (value.size - 1).coerceAtLeast(0)
            // An empty list shows one blank entry.
            displayedValues = value.ifEmpty { listOf("") }.toTypedArray()
            // No wrapping: the first and last entries are the ends.
            wrapSelectorWheel = false
        }

    val currentItemPosition: Int
        get() = value

    /** Объёмный вид барабана: пункты затухают к краям */
    var isDegreeEnabled: Boolean
        get() = isVerticalFadingEdgeEnabled
        set(enabled) {
            isVerticalFadingEdgeEnabled = enabled
        }

    /** Барабан прокручивается к пункту сразу: у [NumberPicker] нет плавной установки значения */
    fun setSelectedItemPosition(position: Int, @Suppress("UNUSED_PARAMETER") animated: Boolean) {
        value = position
    }
}
