package com.foodsoul.data.dto

/**
 * Описание поля формы оформления заказа, приходит в региональных настройках
 */
class TextData(
    val name: String = "",
    val group: PersonalFields? = null,
    val required: Boolean = false,
    val length: Int? = null,
    val type: TextDataType? = null
)
