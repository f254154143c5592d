/*
 * Decides whether a time of day falls inside opening periods by comparing milliseconds since
 * midnight with each period's begin and end. Preorder checks push a period's start later by the
 * shop's minimum preorder minutes. Helpers parse "HH:mm" strings to milliseconds, round calendars
 * to 5-minute slots and format times as zero-padded "HH:mm".
 */
package app.config

import app.offers.ShopStatus
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.SimpleTime
import com.foodsoul.data.dto.delivery.TimePeriod
import java.util.Calendar

object WorkTimeChecker {

    private val timeFormat by lazy { LocalizedDateFormat("HH:mm") }

    /**
     * Проверка, открыто ли заведение в данный момент
     */
    fun isOpenNow(periods: List<TimePeriod>?): Boolean {
        // A null period list counts as closed.
        val periodsList = periods ?: return false
        return isOpenAt(periodsList, TimeProvider.now())
    }

    /**
     * Проверка, открыто ли заведение в указанное время
     */
    fun isOpenAt(
        periods: List<TimePeriod>,
        calendar: Calendar,
        isPreorder: Boolean = false,
        isContinuation: Boolean = false,
    ): Boolean {
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        // Open if any period matches; an empty list gives false. Seconds and date are ignored.
        return periods.any { isWithinPeriod(it, hour, minute, isPreorder, isContinuation) }
    }

    private fun isWithinPeriod(
        period: TimePeriod,
        hour: Int,
        minute: Int,
        isPreorder: Boolean,
        isContinuation: Boolean,
    ): Boolean {
        // Example: 09:30 gives 9·3,600,000 + 30·60,000 = 34,200,000 ms.
        val timeInMillis = hour * 60 * 60 * 1000L + minute * 60 * 1000L
        if (isPreorder) {
            // A null minimum counts as 0, so the start is not shifted.
            val preorderMillis = (ShopStatus.getMinimumPreOrderMinutes() ?: 0) * 60 * 1000

            // продолжение периода с полуночи не сдвигается на время предзаказа
            val start = period.begin + if (isContinuation && period.beginString == "00:00") 0 else preorderMillis

            // Both bounds are inclusive. With period 10:00–22:00 and 30 preorder minutes, the
            // start becomes 10:30, so 10:15 is rejected.
            if(start > timeInMillis) return false

            if(timeInMillis > period.end) return false

            return true
        }

        // Without preorder the period's own bounds apply, inclusive at both ends.
        if(period.begin > timeInMillis) return false

        if(timeInMillis > period.end) return false

        return true
    }

    /**
     * Example: "08:45" gives 28,800,000 + 2,700,000 = 31,500,000. Input without a colon or with
     * non-numeric parts is logged and yields 0.
     */
    fun parseTimeToMillis(time: String): Long {
        return try {
            val split = time.split(":")
            val hours = split[0].toInt()
            val minutes = split[1].toInt()
            hours * 60 * 60 * 1000L + minutes * 60 * 1000L
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
            0
        }
    }

    /**
     * Округляет время до 5-минутного слота
     * @param calendar
     * @param isFloor if true, round down; if false, round up to the next slot.
     * @return SimpleTime
     */
    fun roundToSlot(
        calendar: Calendar,
        isFloor: Boolean = false,
    ): SimpleTime {
        val hours = calendar.get(Calendar.HOUR_OF_DAY)
        val minutes = calendar.get(Calendar.MINUTE)

        // Example: 13:07 gives 787 minutes and slotCount 157. Rounding up gives 790 minutes
        // (47,400,000 ms); with isFloor it gives 785 minutes.
        val totalMinutes = (hours * 60 + minutes).toLong()

        val slotCount = totalMinutes / 5

        //если число целое (исключить 5, 10, 25, 45)
        return if ((totalMinutes.toDouble() / 5) == slotCount.toDouble()) {
            // An exact multiple of 5 is returned unchanged whatever isFloor is.
            SimpleTime(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
            )
        } else {
            val rounded = (slotCount * 5 + if (isFloor) 0 else 5) * 60 * 1000
            // The rounded milliseconds are turned back into a calendar only to read its hour and
            // minute.
            val timeCal = TimeProvider.calendarFromMillis(rounded)
            SimpleTime(
                timeCal.get(Calendar.HOUR_OF_DAY),
                timeCal.get(Calendar.MINUTE)
            )
        }
    }

    fun formatCalendarTime(time: Calendar): String {
        // Zero-pads to two digits in 24-hour form, e.g. 7:05 becomes "07:05".
        val hours = String.format("%02d", time.get(Calendar.HOUR_OF_DAY))
        val minutes = String.format("%02d", time.get(Calendar.MINUTE))
        return "$hours:$minutes"
    }

    fun formatSimpleTime(time: SimpleTime): String {
        // Same formatting as formatCalendarTime, but reads the fields of a SimpleTime.
        val hours = String.format("%02d", time.hours)
        val minutes = String.format("%02d", time.minutes)
        return "$hours:$minutes"
    }
}
