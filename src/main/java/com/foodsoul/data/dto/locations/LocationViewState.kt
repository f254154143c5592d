package com.foodsoul.data.dto.locations

/**
 * Что изменил пользователь на экране выбора местоположения
 */
enum class LocationViewState {
    FIRST_START,
    CHANGED_COUNTY,
    CHANGED_CITY,
    CHANGED_NOTHING
}
