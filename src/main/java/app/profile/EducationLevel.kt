package app.profile

import androidx.annotation.StringRes
import ea.c_2
import ru.FoodSoul.KrasnodarNet.R

enum class EducationLevel(
    @StringRes val hintRes: Int
) {
    @c_2("higher")
    HIGHER(hintRes = R.string.education_higher),

    @c_2("secondary")
    SECONDARY(hintRes = R.string.education_secondary),

    @c_2("elementary")
    ELEMENTARY(hintRes = R.string.education_elementary),

    @c_2("special")
    SPECIAL(hintRes = R.string.education_special),

    @c_2("without")
    WITHOUT(hintRes = R.string.education_without)
}
