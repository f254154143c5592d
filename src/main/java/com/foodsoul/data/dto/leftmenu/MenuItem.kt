package com.foodsoul.data.dto.leftmenu

import androidx.annotation.DrawableRes

/**
 * Пункт бокового меню
 */
open class MenuItem(
    val type: MenuTypeItem,
    val title: String,
    @DrawableRes val iconResId: Int,
    val bold: Boolean = false
)
