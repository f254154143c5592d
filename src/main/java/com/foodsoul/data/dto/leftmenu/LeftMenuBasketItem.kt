package com.foodsoul.data.dto.leftmenu

import androidx.annotation.DrawableRes

/**
 * Пункт «Корзина» с суммой корзины
 */
class LeftMenuBasketItem(
    title: String,
    @DrawableRes iconResId: Int,
    bold: Boolean,
    val cost: Double
) : MenuItem(MenuTypeItem.BASKET, title, iconResId, bold)
