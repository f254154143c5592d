/*
 * Combines three WheelPicker columns of equal width into a date picker and converts between their
 * positions and date strings. Positions map directly: day position + 1 is the day, the month
 * position is the zero-based Calendar month, and the year position indexes years. date builds the
 * string from the current positions, and setDate moves the wheels to match a string. formatDate
 * converts a stored string for display without touching the wheels.
 */
package com.foodsoul.presentation.base.view.wheelPicker

import android.content.Context
import android.widget.LinearLayout
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Выбор даты тремя барабанами: день, месяц, год. Дата - "yyyy-MM-dd", для показа - "dd.MM.yyyy"
 */
class WheelDatePicker(context: Context) : LinearLayout(context) {

    private val dayPicker = WheelPicker(context)
    private val monthPicker = WheelPicker(context)
    private val yearPicker = WheelPicker(context)
    private var years: List<Int> = emptyList()

    init {
        orientation = HORIZONTAL
        // A width of 0 with weight 1 gives the three wheels equal shares of the row.
        listOf(dayPicker, monthPicker, yearPicker).forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        // All 31 days are offered for every month; date clamps the day instead.
        dayPicker.data = (1..31).map { it.toString() }
        // Empty names are dropped because the month array can carry an empty extra entry, which
        // would add a blank thirteenth row.
        monthPicker.data = DateFormatSymbols.getInstance().months.filter { it.isNotEmpty() }
        setMaxYear(Calendar.getInstance().get(Calendar.YEAR))
    }

    fun setMaxYear(maxYear: Int) {
        // The list runs from MIN_YEAR to maxYear inclusive, and the year wheel indexes into it.
        years = (MIN_YEAR..maxYear).toList()
        yearPicker.data = years.map { it.toString() }
        // Selects the newest year, which drops any earlier year selection.
        yearPicker.setSelectedItemPosition(years.size - 1, false)
    }

    /** Выбранная дата; день ограничен длиной месяца */
    val date: String?
        get() {
            val calendar = Calendar.getInstance().apply {
                // clear() removes the current time fields, so only the year, month and day set
                // here count.
                clear()
                set(years.getOrElse(yearPicker.currentItemPosition) { MIN_YEAR }, monthPicker.currentItemPosition, 1)
            }
            // The day is clamped to the month's length, so day 31 in a 30-day month gives 30
            // rather than rolling into the next month.
            val day = (dayPicker.currentItemPosition + 1).coerceAtMost(calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            calendar.set(Calendar.DAY_OF_MONTH, day)
            return dateFormat().format(calendar.time)
        }

    fun setDate(date: String) {
        val calendar = parse(date) ?: return
        val yearIndex = years.indexOf(calendar.get(Calendar.YEAR))
        // A year outside the wheel's range leaves the year wheel where it is, while the month and
        // day still move.
        if (yearIndex >= 0) yearPicker.setSelectedItemPosition(yearIndex, false)
        monthPicker.setSelectedItemPosition(calendar.get(Calendar.MONTH), false)
        dayPicker.setSelectedItemPosition(calendar.get(Calendar.DAY_OF_MONTH) - 1, false)
    }

    fun formatDate(date: String?): String? {
        val calendar = parse(date) ?: return null
        return SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(calendar.time)
    }

    private fun parse(date: String?): Calendar? {
        if (date.isNullOrEmpty()) return null
        return try {
            // Unparseable text yields null through the catch below, so setDate and formatDate do
            // nothing and return null, respectively.
            Calendar.getInstance().apply { time = dateFormat().parse(date)!! }
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * A new formatter on each call, so no SimpleDateFormat instance is shared between calls;
     * Locale.US keeps the digits and separators fixed.
     */
    private fun dateFormat() = SimpleDateFormat(DATE_FORMAT, Locale.US)

    private companion object {
        const val MIN_YEAR = 1930
        const val DATE_FORMAT = "yyyy-MM-dd"
        const val DISPLAY_FORMAT = "dd.MM.yyyy"
    }
}
