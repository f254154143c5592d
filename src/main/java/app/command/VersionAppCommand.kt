/*
 * Asks the main API about app versions by sending the Android SDK level and a fixed app version
 * string.
 */
package app.command

import android.os.Build
import app.json.JsonObject
import app.json.addString
import com.foodsoul.data.ws.response.VersionAppResponse
import java.io.IOException

/**
 * Команда на получение версии приложения с сервера
 */

class VersionAppCommand : BaseCommand<VersionAppResponse>(VersionAppResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): VersionAppResponse {
        // SDK_INT is sent as a string, so for example 33 becomes "33".
        val version = Build.VERSION.SDK_INT.toString()
        val json = JsonObject().apply {
            addString("current_version_os", version)
            addString("current_version_app", "8.0.3")
        }
        return getApiService().getVersionApp(json)
                .execute()
                .body()!!
    }

}
