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
            disposed = callback?.disposed ?: false
            onError = { callback?.onError(it) }
            onSuccess = {
                // refresh the cached list before handing it on
                val data = it.data ?: listOf()
                vacancies.clear()
                vacancies.addAll(data)
                callback?.onSuccess(data)
            }
            call = callback?.getDisposable()
            onDispose = callback?.getOnDispose()
        }
        asyncManager.executeRequest(request = command, observer = observer, cache = !forceUpdate)
    }

    override fun getVacancyById(id: String, callback: ReportingObserver<Vacancy>) {
        // check cache
        var vacancy = vacancies.firstOrNull { it.id == id }
        if (vacancy != null) {
            callback.onSuccess(vacancy)
            return
        }
        // download vacancies
        callback.startReporting()
        loadVacancies(null, true)
        vacancy = vacancies.firstOrNull { it.id == id }
        if (vacancy != null) {
            callback.onSuccess(vacancy)
            return
        }
        callback.onError(NoInternetException())
    }

}
