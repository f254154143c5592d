package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.specialOffers.SpecialOffer

/**
 * Акция по промокоду; data == null - промокод больше не действует
 */
class GetPromoOfferResponse : BaseResponse<SpecialOffer>()
