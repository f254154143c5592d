package com.foodsoul.data.dto.bonuses

/**
 * За что начислены или списаны бонусы
 */
enum class BonusType {
    /**
     * Reason for a BonusReport entry. A report's type may be null.
     */
    PROMO_CODE,
    FEEDBACK,
    BIRTHDAY,
    REGISTRATION,
    ORDER,
    GIFT
}
