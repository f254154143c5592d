/*
 * Maps a bonus type to a drawable resource id for display. Order bonuses take their icon from the
 * activity field instead of a fixed drawable.
 */
package com.foodsoul.presentation.feature.bonus.view

import androidx.annotation.DrawableRes
import app.util.getFilledIconRes
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.bonuses.BonusType
import ru.FoodSoul.KrasnodarNet.R

object BonusIconResolver {

    @DrawableRes
    fun getIcon(bonusType: BonusType?, activityField: ActivityField): Int {
        // The handshake icon is the fallback for a null type and for any type not listed below.
        var iconResId = R.drawable.ic_handshake
        when (bonusType) {
            BonusType.PROMO_CODE -> iconResId = R.drawable.ic_promo_code
            BonusType.FEEDBACK -> iconResId = R.drawable.ic_comment
            BonusType.BIRTHDAY -> iconResId = R.drawable.ic_birthday
            BonusType.REGISTRATION -> iconResId = R.drawable.ic_registration
            BonusType.ORDER -> iconResId = activityField.getFilledIconRes()
            BonusType.GIFT -> iconResId = R.drawable.ic_giftbox
            else -> {}
        }
        return iconResId
    }
}
