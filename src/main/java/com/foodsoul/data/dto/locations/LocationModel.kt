package com.foodsoul.data.dto.locations

import androidx.annotation.DrawableRes

/**
 * Пункт списка выбора местоположения
 */
class LocationModel(
    val id: String,
    val type: LocationModelType,
    @DrawableRes val icon: Int,
    val name: String?
)
