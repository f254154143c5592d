package app.config

import app.prefs.LocationPrefs
import java.util.Calendar
import java.util.TimeZone

/**
 * Текущее время сервера (время устройства с поправкой [TimeSync.timeDifference]) в часовом поясе города
 */
object TimeProvider {

    fun now(): Calendar = Calendar.getInstance(LocationPrefs.getTimeZone()).apply {
        // The difference is in seconds, hence the factor of 1000. For example, 90 adds 90 000 ms.
        timeInMillis = System.currentTimeMillis() + TimeSync.timeDifference * 1_000L
    }

    /** Календарь для времени суток [millis] от полуночи, без сдвига часового пояса */
    fun calendarFromMillis(millis: Long): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        // UTC is used so that 3 600 000 ms reads as 01:00 whatever the device time zone.
        timeInMillis = millis
    }
}
