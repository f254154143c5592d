/*
 * Client gender; each value carries the string resource for its label.
 */
package com.foodsoul.data.dto

import androidx.annotation.StringRes
import ru.FoodSoul.KrasnodarNet.R

enum class Gender(@StringRes val hintRes: Int) {
    MALE(R.string.gender_male),
    FEMALE(R.string.gender_female)
}
