/*
 * Requests the server time from the secondary API. It sends the device clock in whole seconds
 * instead of the value set through setTimestamp.
 */
package app.command

import app.json.JsonObject
import app.json.addNumber
import com.foodsoul.data.ws.response.TimeResponse
import java.io.IOException
import java.util.Calendar

/**
 * Команда на получение времени от сервера
 */
class TimeCommand : BaseCommand<TimeResponse>(TimeResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): TimeResponse {
        // Integer division drops the milliseconds, so 12_345_678 ms becomes 12_345.
        val timestamp = Calendar.getInstance().timeInMillis / 1_000L
        val json = JsonObject().apply { addNumber("timestamp", timestamp) }
        return getSecondaryApiService().getTime(json)
                .execute()
                .body()!!
    }

}
