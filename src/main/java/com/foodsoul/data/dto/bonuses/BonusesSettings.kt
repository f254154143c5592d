package com.foodsoul.data.dto.bonuses

/**
 * Бонусная и реферальная программа
 */
class BonusesSettings(
    val enable: Boolean? = null,
    val referralEnable: Boolean? = null,
    val showReports: Boolean? = null,
    val freeDelivery: Boolean? = null,
    val minimumSum: Boolean? = null,
    val ruleSettings: BonusRuleSettings? = null
)

/**
 * The accrual and withdraw rules may each be null, and so may their fields.
 */
class BonusRuleSettings(
    val accrual: BonusAccrual? = null,
    val withdraw: BonusWithdraw? = null
)

/**
 * Начисление: уменьшать на списанные бонусы, разрешено ли списание, процент от суммы позиций
 */
class BonusAccrual(
    val decrease: Boolean? = null,
    val withdraw: Boolean? = null,
    val itemsPercent: Double? = null
)

/**
 * Списание: какой процент суммы позиций можно оплатить бонусами
 */
class BonusWithdraw(val items: Int? = null)
