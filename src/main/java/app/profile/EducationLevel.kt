/*
 * Education levels that Gson maps from the lowercase names in SerializedName, each holding a
 * string resource for its label. With Gson's default enum handling, a JSON value outside these
 * five gives null rather than an error.
 */
package app.profile

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import ru.FoodSoul.KrasnodarNet.R

enum class EducationLevel(
    @StringRes val hintRes: Int
) {
    @SerializedName("higher")
    HIGHER(hintRes = R.string.education_higher),

    @SerializedName("secondary")
    SECONDARY(hintRes = R.string.education_secondary),

    @SerializedName("elementary")
    ELEMENTARY(hintRes = R.string.education_elementary),

    @SerializedName("special")
    SPECIAL(hintRes = R.string.education_special),

    @SerializedName("without")
    WITHOUT(hintRes = R.string.education_without)
}
