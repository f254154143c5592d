/*
 * Answers delivery and pickup questions for the current location: minimum order sums, delivery
 * cost and time, free delivery, and whether the selected district or pickup point is open at a
 * given moment. Most values come from the LocationPrefs delivery settings and fall back to 0.0 or
 * 0 when none are stored. Opening checks turn a Calendar into a day index, take that day's periods
 * from a WorkTime and pass them to WorkTimeChecker with a continuation flag. Delivery falls back
 * to a redirect district when the selected district is closed.
 */
package app.offers

import app.config.CalendarUtils
import app.config.TimeProvider
import app.config.WorkTimeChecker
import app.core.CartManager
import app.prefs.LocationPrefs
import app.branch.BranchDataHolder
import com.foodsoul.data.dto.delivery.DeliverySettings
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.delivery.WorkTimeDay
import com.foodsoul.data.dto.specialOffers.SpecialOfferType
import java.util.Calendar

object ShopStatus {
    /**
     * The other minimum applies only when it is enabled, today's weekday is in its days list, and
     * the current time falls within its periods; with no settings this is false.
     */
    private fun isOtherMinOrderAmountActive(): Boolean =
        currentDeliverySettings()?.let { deliveryInfo ->
            deliveryInfo.isOtherMinimumOrderAmountEnabled &&
                CalendarUtils.dayOfWeek(TimeProvider.now()) in (deliveryInfo.otherMinOrderAmountDays
                    ?: emptyList()) &&
                WorkTimeChecker.isOpenNow(deliveryInfo.otherMinimumOrderAmountPeriods ?: emptyList())
        } ?: false

    private fun isOtherDeliveryTimeActive(deliveryInfo: DeliverySettings) =
        deliveryInfo.isOtherDeliveryTimeEnabled == true &&
            WorkTimeChecker.isOpenNow(deliveryInfo.otherDeliveryTimePeriods)

    private fun currentDeliverySettings() = LocationPrefs.getDeliverySettings()

    /**
     * Subtracts one from CalendarUtils.dayOfWeek to index the days lists.
     */
    fun getDayIndex(calendar: Calendar) = CalendarUtils.dayOfWeek(calendar) - 1

    /**
     * Delivery is free when hasDeliveryFee is true, when the threshold is at least 1.0 and not
     * above sum (threshold 1000 with sum 1200 is free, and threshold 0 never qualifies), or when
     * any basket offer is FREE_DELIVERY.
     */
    fun isFreeDelivery(sum: Double, basket: CartManager): Boolean =
        hasDeliveryFee() || with(currentDeliverySettings()?.minSumFreeDelivery ?: 0.0) {
            this in 1.0..sum || basket.getAllOffers().any {
                it.type == SpecialOfferType.FREE_DELIVERY
            }
        }

    fun getDeliveryCost(): Double = currentDeliverySettings()?.deliveryCost ?: 0.0

    fun getDeliveryPeriod(
        calendar: Calendar = TimeProvider.now(),
        workTime: WorkTime? = null
    ): TimePeriod {
        val dayIndex = getDayIndex(calendar)
        // The day is looked up first in the given workTime, then in the selected branch, and
        // otherwise an empty period is returned.
        return workTime?.daysGlued?.getOrNull(dayIndex)
            ?: LocationPrefs.getSelectedBranch()?.workTime?.daysGlued?.getOrNull(
                dayIndex
            ) ?: TimePeriod.empty()
    }

    fun getMinOrderAmount(): Double =
        if (isOtherMinOrderAmountActive()) {
            currentDeliverySettings()?.otherMinOrderAmount ?: 0.0
        } else {
            currentDeliverySettings()?.minOrderAmount ?: 0.0
        }

    /** Минимальная сумма заказа на самовывоз; отрицательная - не задана */
    fun getPickupMinimumSum(): Double = LocationPrefs.getPickupSettings()?.minOrderAmount ?: -1.0

    fun getMinSumFreeDelivery(): Double =
        currentDeliverySettings()?.minSumFreeDelivery ?: 0.0

    fun getMinimumPreOrderMinutes(): Int? {
        return BranchDataHolder.getBranchData()
            ?.regionalSettings
            ?.preOrderSettings
            ?.timeLimits
            ?.deliveryLimit
            ?.minimumMinutes
    }

    /**
     * The other delivery time is used while its periods are open now; with no settings the result
     * is 0.
     */
    fun getDeliveryTime(): Int {
        return currentDeliverySettings()?.let { delivery ->
            if (isOtherDeliveryTimeActive(delivery)) {
                delivery.otherDeliveryTime
            } else {
                delivery.deliveryTime
            }
        } ?: 0
    }

    fun getWorkTimeDay(calendar: Calendar, workTime: WorkTime?): WorkTimeDay {
        val dayIndex = getDayIndex(calendar)
        return workTime?.days?.getOrNull(dayIndex)
            ?: WorkTimeDay.empty()
    }

    fun isOpenAt(
        workTime: WorkTime?,
        calendar: Calendar = TimeProvider.now(),
        isPreorder: Boolean = false
    ): Boolean {
        val workTimeDay = getWorkTimeDay(calendar, workTime)
        val indexInArray = getDayIndex(calendar)
        // The continuation flag for that day comes from workTime and is false when workTime is
        // null.
        val day = workTime?.isDayContinuation(indexInArray) ?: false

        return WorkTimeChecker.isOpenAt(
            periods = workTimeDay.periods,
            calendar = calendar,
            isPreorder = isPreorder,
            isContinuation = day
        )
    }

    fun isDeliveryOpen(
        calendar: Calendar = TimeProvider.now(),
        isPreorder: Boolean = false
    ): Boolean {
        val indexInArray = getDayIndex(calendar)
        // Uses the selected district, or else the first one; when neither exists the result is
        // false.
        val district = LocationPrefs.getSelectedDistrict()
            ?: LocationPrefs.getFirstDistrict() ?: return false
        val isOpen = isOpenAt(district.workTime, calendar, isPreorder)

        val redirectId = district.redirectDistrictId
        // A redirectId of 0 means there is no redirect, and the redirect is checked only when the
        // district itself is closed.
        return if (!isOpen && redirectId != 0) {
            isOpenOnRedirectDistrict(calendar, indexInArray, redirectId, isPreorder)
        } else {
            isOpen
        }
    }

    fun hasDeliveryFee(): Boolean {
        val freeDeliverySum = getMinSumFreeDelivery()
        val minOrderSum = getMinOrderAmount()
        // True when paid delivery is off, or when the free-delivery threshold is nonzero and not
        // above the minimum order sum (threshold 500 with minimum 700 gives true); isFreeDelivery
        // treats true as free.
        return !isPaidDeliveryEnabled() || (freeDeliverySum <= minOrderSum && freeDeliverySum != 0.0)
    }

    fun isPaidDeliveryEnabled(): Boolean {
        return currentDeliverySettings()?.isPaidDeliveryEnabled == true
    }

    fun isPickupOpen(
        calendar: Calendar = TimeProvider.now(),
        isPreorder: Boolean = false
    ): Boolean {
        val pickupAddress = LocationPrefs.getSelectedPickupAddress()
            ?: LocationPrefs.getFirstPickup() ?: return false
        return isOpenAt(pickupAddress.workTime, calendar, isPreorder)
    }

    // Checks the work time of the district that the selected one redirects to
    private fun isOpenOnRedirectDistrict(
        calendar: Calendar,
        indexInArray: Int,
        redirectId: Int,
        isPreorder: Boolean
    ): Boolean {
        // The redirect target is searched by id among the selected city's districts; when there is
        // no city, no match or no periods for that day, the result is false.
        val district = LocationPrefs.getSelectedCity()
            ?.districts
            ?.find { it.id == redirectId }
        val workTime = district?.workTime?.days?.getOrNull(indexInArray)
        val day = district?.workTime?.isDayContinuation(indexInArray) ?: false

        return workTime != null &&
            WorkTimeChecker.isOpenAt(workTime.periods, calendar, isPreorder, day)
    }
}
