package com.foodsoul.data.dto.specialOffers

/**
 * Режим работы акции: применяется сама, по промокоду или только информирует
 */
enum class OperationMode {
    /**
     * SpecialOffer.isAutomatic, isPromo and isInforming each test one of these. A null
     * operatingMode matches none of them.
     */
    AUTOMATIC,
    PROMO,
    INFORMING
}
