package com.foodsoul.data.dto.sale

import com.foodsoul.data.dto.specialOffers.SpecialOffer

/**
 * Акция в списке акций; [isShowDetail] - раскрыто ли описание
 */
class Sale(val offer: SpecialOffer) {
    val id: String
        get() = offer.id
    /**
     * Starts collapsed. The flag belongs to this wrapper, not to the SpecialOffer.
     */
    var isShowDetail: Boolean = false
}
