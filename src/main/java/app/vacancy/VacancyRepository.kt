/*
 * Describes access to vacancies: loading the list with an optional forced refresh, looking one up
 * by id, cancelling pending requests and clearing cached data.
 */
package app.vacancy

import app.observer.CallbackObserver
import app.observer.ReportingObserver
import com.foodsoul.data.dto.vacancies.Vacancy

interface VacancyRepository {

    fun cancel()
    fun clearCache()

    fun loadVacancies(callback: CallbackObserver<List<Vacancy>>?, forceUpdate: Boolean)
    fun getVacancyById(id: String, callback: ReportingObserver<Vacancy>)
}
