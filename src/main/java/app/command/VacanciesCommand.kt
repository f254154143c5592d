/*
 * Loads the vacancies list from the main API, sending the command timestamp.
 */
package app.command

import app.json.JsonObject
import app.json.addNumber
import com.foodsoul.data.ws.response.VacanciesResponse
import java.io.IOException

/**
 * Команда на получение списка ваканский
 */

class VacanciesCommand : BaseCommand<VacanciesResponse>(VacanciesResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): VacanciesResponse {
        val json = JsonObject().apply { addNumber("timestamp", getTimestamp()) }
        return getApiService().getVacancies(json)
                .execute()
                .body()!!
    }

    /**
     * The key is constant, so the same "vacancies" key is used whatever city, branch or language
     * is selected.
     */
    override fun getCacheKey(): String = "vacancies"

}
