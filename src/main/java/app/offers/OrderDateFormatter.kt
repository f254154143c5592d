/*
 * Formats order dates for display, using locale patterns that are built lazily on first use.
 * formatDateTime and formatDate choose the date label the same way: the localized "today" string
 * for today, day-month-year when the year differs from the current year, and day-month otherwise.
 * formatDateTime then joins that label with the HH:mm time through the notification_time_format
 * string resource.
 */
package app.offers

import android.annotation.SuppressLint
import android.text.format.DateUtils
import app.config.LocalizedDateFormat
import app.config.TimeProvider
import app.util.getStringOrEmpty
import ru.FoodSoul.KrasnodarNet.R
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Each format reads Locale.getDefault() once, on first use, so a later locale change does not
 * reach it.
 */
@SuppressLint("ConstantLocale")
internal object OrderDateFormatter {
    private val dayMonthFormat by lazy {
        LocalizedDateFormat("d MMMM", Locale.getDefault())
    }
    private val dayMonthYearFormat by lazy {
        LocalizedDateFormat("d MMMM yyyy", Locale.getDefault())
    }
    private val timeFormat by lazy {
        LocalizedDateFormat("HH:mm", Locale.getDefault())
    }
    private val notificationTimeFormat by lazy {
        getStringOrEmpty(R.string.notification_time_format)
    }

    fun formatDateTime(date: Date): String {
        val currentYear = TimeProvider.now().get(Calendar.YEAR)
        // TimeProvider.now() gives a calendar whose time is then set to date, so its year can be
        // compared with the current year.
        val calendarDate = TimeProvider.now().apply { time = date }
        val yearDate = calendarDate.get(Calendar.YEAR)
        val displayDate = when {
            DateUtils.isToday(calendarDate.timeInMillis) -> getStringOrEmpty(R.string.general_today)
            currentYear != yearDate -> dayMonthYearFormat.format(date)
            else -> dayMonthFormat.format(date)
        }
        val displayTime = timeFormat.format(date)
        // The format string receives the date label first and the time second.
        return String.format(notificationTimeFormat, displayDate, displayTime)
    }

    fun formatDate(date: Date): String {
        val currentYear = TimeProvider.now().get(Calendar.YEAR)
        val calendarDate = TimeProvider.now().apply { time = date }
        val yearDate = calendarDate.get(Calendar.YEAR)
        return when {
            DateUtils.isToday(calendarDate.timeInMillis) -> getStringOrEmpty(R.string.general_today)
            currentYear != yearDate -> dayMonthYearFormat.format(date)
            else -> dayMonthFormat.format(date)
        }
    }

    fun formatTime(date: Date): String {
        return timeFormat.format(date)
    }
}
