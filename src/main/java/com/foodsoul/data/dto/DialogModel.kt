package com.foodsoul.data.dto

/**
 * Кнопка диалога
 */
class DialogModel(
    val title: String,
    val tag: String?,
    val listener: () -> Unit,
    val dismissDialog: Boolean
)
