/*
 * Splits a time span in seconds into days, hours, minutes and seconds, plus a bucket for which
 * day, counted from fromDate, the span ends in, and passes them all to a callback.
 */
package app.util

import app.config.TimeProvider
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object DateRangeUtils {
    fun splitInterval(toDate: Date, fromDate: Calendar = TimeProvider.now(), action: (interval:Int, days:Int, hours:Int, minutes:Int, seconds:Int) -> Unit) {
        // The millisecond difference is cut to whole seconds; a past toDate gives a negative
        // value.
        val interval: Long = (toDate.time - fromDate.time.time) / 1000
        reportIntervalParts(interval, fromDate, action)
    }

    fun reportIntervalParts(secondsInterval:Long, fromDate: Calendar = TimeProvider.now(), action: (interval:Int, days:Int, hours:Int, minutes:Int, seconds:Int) -> Unit) {
        val todayEnd: Long = endOfDaySeconds(fromDate)

        // Buckets are measured from fromDate: at 22:00 todayEnd is 7200, so 9000 seconds falls in
        // bucket 1 and 93600 in bucket 2.
        val today = (secondsInterval >= todayEnd && secondsInterval < (todayEnd + 86400))
        val nextDay: Boolean =
            (secondsInterval < (todayEnd + 86400 * 2) && secondsInterval >= (todayEnd + 86400))
        // 0: before the end of the current day, 1: within the following day, 2: within the day after, 3: later
        val interval = if (secondsInterval < todayEnd) 0 else if (today) 1 else if (nextDay) 2 else 3

        // Each unit subtracts the next larger one: 90061 seconds gives 1 day, 1 hour, 1 minute and
        // 1 second.
        val day = TimeUnit.SECONDS.toDays(secondsInterval)
        val hour = TimeUnit.SECONDS.toHours(secondsInterval) - day * 24
        val minute = TimeUnit.SECONDS.toMinutes(secondsInterval) - TimeUnit.SECONDS
            .toHours(secondsInterval) * 60
        val second = TimeUnit.SECONDS.toSeconds(secondsInterval) - TimeUnit.SECONDS
            .toMinutes(secondsInterval) * 60

        action(interval, day.toInt(), hour.toInt(), minute.toInt(), second.toInt())
    }

    /**
     * Returns the seconds from the calendar's time to 23:59:59.999 that day, rounded; the passed
     * calendar itself is left set to that end time.
     */
    private fun endOfDaySeconds(calendar: Calendar): Long {
        val startTime = calendar.timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        val endTime = calendar.timeInMillis
        val diffTime = endTime - startTime
        return Math.round(diffTime.toFloat() / 1000.0f).toLong()
    }
}
