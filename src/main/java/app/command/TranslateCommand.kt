/*
 * Loads translation strings from the secondary API by sending a fixed file id and the command
 * timestamp.
 */
package app.command

import app.json.JsonObject
import app.json.addNumber
import app.json.addString
import com.foodsoul.data.ws.response.TranslateResponse
import java.io.IOException
import java.util.Locale

/**
 * Команда на получение Localization
 */

class TranslateCommand : BaseCommand<TranslateResponse>(TranslateResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): TranslateResponse {
        val json = JsonObject().apply {
            addString("file_id", "30")
            addNumber("timestamp", getTimestamp())
        }
        return getSecondaryApiService().getTranslations(json)
                .execute()
                .body()!!
    }

    /**
     * The key is only the device language, such as "ru", so it differs per language but not per
     * city or chain.
     */
    override fun getCacheKey(): String { return Locale.getDefault().language }

}
