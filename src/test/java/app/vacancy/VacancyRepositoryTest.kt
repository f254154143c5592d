/*
 * Exercises VacancyRepositoryImpl against a stub server. Each test gets a fresh server, whose URL
 * is set as the ApiFactory property. The ApiFactory cache is cleared both before and after, so no
 * client built for another URL is reused. vacancyById turns the observer's callback into a return
 * value by polling the main looper.
 */
package app.vacancy

import android.os.Looper
import app.network.ApiFactory
import app.observer.ReportingObserver
import app.storage.StoreImpl
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.domain.App
import com.foodsoul.domain.exception.NoInternetException
import network.RequestManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shopcloud.StubServer

@RunWith(RobolectricTestRunner::class)
class VacancyRepositoryTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
        System.setProperty(ApiFactory.API_URL, server.url)
        ApiFactory.clearCache()
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(ApiFactory.API_URL)
        ApiFactory.clearCache()
    }

    /**
     * Success and error both land in result, so the caller gets either a Vacancy or the exception
     * and casts it. If no callback comes within 10 s, result!! throws a NullPointerException
     * instead.
     */
    private fun vacancyById(repository: VacancyRepository, id: String): Any {
        var result: Any? = null
        repository.getVacancyById(id, ReportingObserver<Vacancy>().apply {
            setOnSuccess { result = it }
            setOnError { result = it }
        })
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    @Test
    fun vacancyOpenedBeforeTheListIsLoadedFromTheServerAndUnknownOneFails() {
        val repository = VacancyRepositoryImpl(RequestManager(StoreImpl(App.getInstance()), null))

        // Id "2" is found although nothing loaded the list first, while the unknown id "99" is
        // reported as a NoInternetException.
        assertEquals("Курьер", (vacancyById(repository, "2") as Vacancy).name)
        assertTrue(vacancyById(repository, "99") is NoInternetException)
    }
}
