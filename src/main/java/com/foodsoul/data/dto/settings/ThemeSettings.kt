/*
 * Appearance settings for the app: images, colors, navigation template, field of activity, bottom
 * menu and catalog layout, all of them optional. The main color field is private and can be read
 * only through getMainColor, while the side menu colors are public properties.
 */
package com.foodsoul.data.dto.settings

import com.foodsoul.data.dto.ActivityField

/**
 * Оформление приложения
 */
class ThemeSettings(
    val defaultImage: String? = null,
    val logoImage: String? = null,
    val colorScheme: ColorScheme? = null,
    val boldTextSideMenu: Boolean? = null,
    val template: Template? = null,
    val fieldOfActivity: ActivityField? = null,
    val bottomMenuBold: Boolean? = null,
    val bottomMenuShowTitles: Boolean? = null,
    val catalog: CatalogSettings? = null,
    val autoChangeTheme: Boolean? = null,
    val themeName: String? = null
)

/**
 * Цвета: основной и бокового меню ("RRGGBB")
 */
class ColorScheme(
    private val mainColor: String? = null,
    val sideMenuTextColor: String? = null,
    val sideMenuBackgroundColor: String? = null
) {
    /**
     * Accessor for the private main color; returns null when the server sent none.
     */
    fun getMainColor(): String? = mainColor
}

/**
 * Вид каталога: блюда в две колонки, горизонтальные категории, пропорции картинок ("4:3")
 */
class CatalogSettings(
    val itemsInTwoColumns: Boolean? = null,
    val horizontalCategories: Boolean? = null,
    val itemsImageRatio: String? = null
)
