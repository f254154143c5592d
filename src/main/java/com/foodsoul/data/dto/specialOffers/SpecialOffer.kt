/*
 * Describes one branch special offer with its conditions, schedule and type, plus the state of its
 * client-side checks. Type families are found by matching substrings of the SpecialOfferType
 * constant name, so renaming a constant changes which flags it sets. The date, weekday and
 * time-of-day checks each take a Calendar and treat a missing limit as passing. Server check
 * results live in apiChecked and onlineOfferError: setOnlineParameters copies them from another
 * instance and clearOnlineParameters resets them.
 */
package com.foodsoul.data.dto.specialOffers

import com.foodsoul.data.dto.DeliveryMethod
import com.foodsoul.data.dto.Image
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.foods.DaysOfWeek
import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * Акция (специальное предложение) филиала
 */
class SpecialOffer(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val image: Image? = null,
    val type: SpecialOfferType? = null,
    val operatingMode: OperationMode? = null,
    val promoCode: String? = null,
    val ids: SpecialOfferIds? = null,
    val discount: Double? = null,
    val fromSum: Double? = null,
    val toSum: Double? = null,
    val fromToSumsItemsFromConditions: Boolean = false,
    val isTypeSumForConditions: Boolean = false,
    val multipleSum: Float? = null,
    val countItemsForCondition: Int = 1,
    val countItemsForAction: Int? = null,
    val oneItemFromConditions: Boolean = false,
    val useOnlyOneTime: Boolean = false,
    val automaticOldCostForItems: Boolean = false,
    val authorizedUsersEnabled: Boolean = false,
    val workWithPayBonusesEnabled: Boolean = true,
    val accrualBonusesEnabled: Boolean = true,
    val ignoreInMinimumSumEnabled: Boolean = false,
    val deliveryMethod: DeliveryMethod? = null,
    val dateAvailable: Date? = null,
    val dateExpiration: Date? = null,
    val daysOfWeek: DaysOfWeek? = null,
    val timePeriod: TimePeriod? = null,
    val reuse: Boolean = true,
    val useOnlyBirthday: Boolean = false,
    val firstPurchaseEnabled: Boolean = false
) : Serializable {

    /**
     * Server check state, copied by setOnlineParameters and reset by clearOnlineParameters;
     * neither method touches promoWork.
     */
    var apiChecked: Boolean = false
    var onlineOfferError: SpecialOfferError? = null
    /**
     * Starts as true; only setOfferPromoWork changes it.
     */
    private var promoWork: Boolean = true

    val offerPromoWork: Boolean
        get() = promoWork

    val isAutomatic: Boolean
        get() = operatingMode == OperationMode.AUTOMATIC

    val isPromo: Boolean
        get() = operatingMode == OperationMode.PROMO

    val isInforming: Boolean
        get() = operatingMode == OperationMode.INFORMING

    /** Нужна проверка на сервере: повторное использование, день рождения, первая покупка */
    val isNeedToApiCheck: Boolean
        get() = !reuse || useOnlyBirthday || firstPurchaseEnabled

    /**
     * Matches the three FREE_ITEM_TO_CHOOSE constants but not FREE_DELIVERY.
     */
    val isFreeItemType: Boolean
        get() = type?.name?.startsWith("FREE_ITEM") == true

    val isFixedDiscountType: Boolean
        get() = type?.name?.startsWith("FIXED_") == true

    val isPercentDiscountType: Boolean
        get() = type?.name?.startsWith("PERCENT_") == true

    val isDiscount: Boolean
        get() = isFixedDiscountType || isPercentDiscountType

    /**
     * Matches both the percent and fixed next-item types, including their from-categories
     * variants.
     */
    val isNextItemType: Boolean
        get() = type?.name?.contains("_NEXT_ITEM") == true

    /**
     * Matches the in-cart, from-categories and from-items minimum-cost types.
     */
    val isMinPriceItemType: Boolean
        get() = type?.name?.contains("_WITH_MINIMUM_COST_") == true

    /**
     * Matches ON_ITEMS and ON_ITEMS_FROM_CATEGORIES, but not ON_ITEM_WITH_MINIMUM_COST, which has
     * no S after ITEM.
     */
    val isOnItemsType: Boolean
        get() = type?.name?.contains("_ON_ITEMS") == true

    /** Блюда и категории, которые должны быть в корзине: условие у подарков, сами блюда у скидок */
    val offerIds: SpecialOfferIdsGroup?
        get() = if (isFreeItemType) ids?.condition else ids?.action

    /** Параметры блюд, на которые действует акция */
    val itemsActionIds: List<Int>
        get() = ids?.action?.items.orEmpty()

    /**
     * Suffix test, true for each free-item, minimum-cost, items and next-item type ending in
     * _FROM_CATEGORIES.
     */
    fun fromCategories(): Boolean = type?.name?.endsWith("_FROM_CATEGORIES") == true

    fun setOfferPromoWork(work: Boolean) {
        promoWork = work
    }

    /**
     * With no expiration date the offer is always visible; otherwise it stays visible until that
     * instant, checked against the device clock.
     */
    fun isItVisible(): Boolean = dateExpiration?.let { it.time >= System.currentTimeMillis() } ?: true

    fun isDateWork(calendar: Calendar): Boolean {
        val time = calendar.timeInMillis
        // Both bounds are inclusive, and a missing bound passes.
        return (dateAvailable?.let { it.time <= time } ?: true) && (dateExpiration?.let { time <= it.time } ?: true)
    }

    fun isDayWork(calendar: Calendar): Boolean {
        val days = daysOfWeek?.days
        if (days.isNullOrEmpty()) return true
        // Converts Calendar's Sunday=1…Saturday=7 numbering to Monday=1…Sunday=7: Monday 2 gives
        // (2+5)%7+1 = 1, and Sunday 1 gives 7.
        val day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        // Days arrive as strings, and an entry that is not a number never matches.
        return days.any { it.toIntOrNull() == day }
    }

    fun isTimeWork(calendar: Calendar): Boolean {
        val period = timePeriod
        // A missing period, a day-off flag or an all-day flag each make the check pass.
        if (period == null || period.isDayOff || period.isAllDay) return true
        // Milliseconds since local midnight, with seconds ignored: 14:30 gives 52,200,000. These
        // are compared directly with the period bounds.
        val time = (calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60 * 1000
        // A begin later than end means the window wraps past midnight: 22:00 to 02:00 accepts
        // 23:00 and 01:00 through the or branch.
        return if (period.begin <= period.end) time in period.begin..period.end
        else time >= period.begin || time <= period.end
    }

    /**
     * Carries the server check results over to this instance; promoWork is not copied.
     */
    fun setOnlineParameters(from: SpecialOffer) {
        apiChecked = from.apiChecked
        onlineOfferError = from.onlineOfferError
    }

    fun clearOnlineParameters() {
        apiChecked = false
        onlineOfferError = null
    }
}
