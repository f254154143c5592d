/*
 * Maps each ActivityField value to the text, string resources and drawables shown for that
 * business type. Each function is an expression-bodied `when` with no `else`, so a new value fails
 * to compile until every mapping covers it.
 */
package app.util

import com.foodsoul.data.dto.ActivityField
import ru.FoodSoul.KrasnodarNet.R

/**
 * Returns resolved text rather than a resource id. Under Robolectric the text is empty.
 */
fun ActivityField.getDeveloperTypeName() = when (this) {
    ActivityField.FOOD_AND_DRINK -> getStringOrEmpty(R.string.developer_app_type_food)
    ActivityField.FLOWERS -> getStringOrEmpty(R.string.developer_app_flowers)
    ActivityField.OTHER -> getStringOrEmpty(R.string.developer_app_other)
}

fun ActivityField.getMenuTitleRes() = when (this) {
    ActivityField.FOOD_AND_DRINK -> R.string.title_menu
    // Flowers and other both share the catalog title, while food uses the menu title.
    ActivityField.FLOWERS -> R.string.title_catalog
    ActivityField.OTHER -> R.string.title_catalog
}

fun ActivityField.getSideMenuIconRes(boldIcon: Boolean) = when (this) {
    // `boldIcon` picks the bold variant of the same icon for each field.
    ActivityField.FOOD_AND_DRINK -> if (boldIcon) R.drawable.side_menu_bold else R.drawable.side_menu
    ActivityField.FLOWERS -> if (boldIcon) R.drawable.side_flower_bold else R.drawable.side_flower
    ActivityField.OTHER -> if (boldIcon) R.drawable.side_catalog_bold else R.drawable.side_catalog
}

fun ActivityField.getModifiersCountText(count: Int) = when (this) {
    // `count` chooses the plural form and is also the format argument. For example, 3 selects the
    // form for 3 and inserts "3".
    ActivityField.FOOD_AND_DRINK -> getQuantityString(R.string.plurals_food_and_drink_modifiers_few, count, count)
    ActivityField.FLOWERS -> getQuantityString(R.string.plurals_flowers_modifiers_few, count, count)
    ActivityField.OTHER -> getQuantityString(R.string.plurals_other_modifiers_few, count, count)
}

fun ActivityField.getModifierTitleRes() = when (this) {
    ActivityField.FOOD_AND_DRINK -> R.string.title_modifier_food_and_drink
    ActivityField.FLOWERS -> R.string.title_modifier_flower
    ActivityField.OTHER -> R.string.title_modifier_other
}

fun ActivityField.getFilledIconRes() = when (this) {
    ActivityField.FOOD_AND_DRINK -> R.drawable.ic_filled_food_and_drink
    ActivityField.FLOWERS -> R.drawable.ic_filled_flower
    ActivityField.OTHER -> R.drawable.ic_filled_other
}

fun ActivityField.getPushIconRes() = when (this) {
    ActivityField.FOOD_AND_DRINK -> R.drawable.ic_push_cutlery_notification
    ActivityField.FLOWERS -> R.drawable.ic_push_flover_notification
    ActivityField.OTHER -> R.drawable.ic_push_notification
}
