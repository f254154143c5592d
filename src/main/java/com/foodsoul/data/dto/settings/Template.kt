package com.foodsoul.data.dto.settings

import androidx.annotation.StringRes
import ru.FoodSoul.KrasnodarNet.R

/**
 * Шаблон навигации: боковое меню или нижнее меню
 */
enum class Template(@StringRes val hintRes: Int) {
    /**
     * Each constant carries the string resource used as its hint.
     */
    SIDE_MENU(R.string.template_side_menu),
    MENU_BOTTOM(R.string.template_menu_bottom)
}
