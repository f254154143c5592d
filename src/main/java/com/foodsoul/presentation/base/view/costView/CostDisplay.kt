package com.foodsoul.presentation.base.view.costView

/**
 * Вид, показывающий сумму; [costTag] хранит последнюю показанную сумму для анимации
 */
interface CostDisplay {
    /**
     * Assigning cost updates both the shown text and costTag.
     */
    var cost: Double
    val costTag: Any?
    fun setCostRounded(value: Double, round: Int)
}
