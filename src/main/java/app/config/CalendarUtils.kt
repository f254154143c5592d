package app.config

import java.util.Calendar

object CalendarUtils {

    /** День недели: понедельник = 1 ... воскресенье = 7 */
    fun dayOfWeek(calendar: Calendar): Int = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    /** Переводит календарь на день недели [day] (понедельник = 1) той же недели */
    fun setDayOfWeek(calendar: Calendar, day: Int) {
        // Example: Sunday is Calendar 1, which becomes 7; moving it to Monday (1) adds 1 - 7 = -6
        // days.
        calendar.add(Calendar.DAY_OF_MONTH, day - dayOfWeek(calendar))
    }
}
