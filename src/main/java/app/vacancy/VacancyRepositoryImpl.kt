/*
 * Loads vacancies through a RequestManager and keeps the latest list in memory. loadVacancies
 * answers from that list when it is non-empty and no refresh is forced. Otherwise it runs a
 * VacanciesCommand, and a successful response replaces the list. getVacancyById searches the list
 * first; on a miss it forces a reload and searches the refreshed list. cancel clears the manager's
 * disposables, and clearCache empties the list.
 */
package app.vacancy

import app.command.VacanciesCommand
import app.observer.CallbackObserver
import app.observer.ReportingObserver
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.data.ws.response.VacanciesResponse
import com.foodsoul.domain.exception.NoInternetException
import network.RequestManager

class VacancyRepositoryImpl(
    private val asyncManager: RequestManager
) : VacancyRepository {

    /**
     * An empty list counts as "not loaded", so an empty server answer leads to a new request on
     * every unforced load.
     */
    private val vacancies = mutableListOf<Vacancy>()

    override fun cancel() {
        asyncManager.clearDisposables()
    }

    override fun clearCache() {
        vacancies.clear()
    }

    override fun loadVacancies(
        callback: CallbackObserver<List<Vacancy>>?,
        forceUpdate: Boolean
    ) {
        if (!forceUpdate && vacancies.isNotEmpty()) {
            callback?.onSuccess(vacancies)
            return
        }

        val command = VacanciesCommand()
        val observer = CallbackObserver<VacanciesResponse>().apply {
            // The disposed flag, the disposable and the dispose hook are copied from the caller's
            // observer onto this inner observer.
            isDisposed = callback?.isDisposed ?: false
            setOnError { callback?.onError(it) }
            setOnSuccess {
                // refresh the cached list before handing it on
                val data = it.data ?: listOf()
                vacancies.clear()
                vacancies.addAll(data)
                callback?.onSuccess(data)
            }
            setDisposable(callback?.getDisposable())
            setOnDispose(callback?.getOnDispose())
        }
        // The manager's cache is allowed only for unforced loads; a forced load passes loadCache
        // false.
        asyncManager.executeRequest(command = command, callback = observer, loadCache = !forceUpdate)
    }

    override fun getVacancyById(id: String, callback: ReportingObserver<Vacancy>) {
        // check cache
        val vacancy = vacancies.firstOrNull { it.id == id }
        if (vacancy != null) {
            callback.onSuccess(vacancy)
            return
        }
        // download vacancies
        callback.cancel()
        loadVacancies(CallbackObserver<List<Vacancy>>().apply {
            setOnError { callback.onError(it) }
            setOnSuccess {
                // This looks up the id in the list that the reload has just refilled.
                val found = vacancies.firstOrNull { it.id == id }
                if (found != null) {
                    callback.onSuccess(found)
                    return@setOnSuccess
                }
                // When a successful reload still lacks the id, the caller gets a
                // NoInternetException.
                callback.onError(NoInternetException())
            }
        }, true)
    }

}
