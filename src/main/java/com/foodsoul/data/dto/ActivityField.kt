package com.foodsoul.data.dto

/**
 * Сфера деятельности заведения
 */
enum class ActivityField {
    /**
     * OTHER covers anything that is neither food and drink nor flowers.
     */
    FOOD_AND_DRINK,
    FLOWERS,
    OTHER
}
