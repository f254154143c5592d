/*
 * Sends real HTTP requests from the app's data layer to a JDK `HttpServer` on a free local port.
 * `startServer` points `ApiFactory` at it through a system property and clears its cache so the
 * new address is used. Each request the server gets is logged with its path and body and its
 * "Platform" header, and is answered with the next string queued in `answers`. `load` queues one
 * answer, runs a command through `DataSourceImpl` and `RequestManager`, and pumps the main looper
 * until a success or error arrives.
 */
package network

import android.os.Looper
import app.command.VacanciesCommand
import app.datasource.DataSourceImpl
import app.network.ApiFactory
import app.network.HeadersInterceptor
import app.observer.CallbackObserver
import app.storage.StoreImpl
import com.foodsoul.data.ws.response.VacanciesResponse
import com.foodsoul.domain.App
import com.foodsoul.domain.exception.SessionNotFountException
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class RequestManagerTest {

    /**
     * Port 0 lets the system pick a free port; the real one is read from `server.address`.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * FIFO queue: every request must have its answer queued first, because `removeFirst` throws on
     * an empty queue.
     */
    private val answers = ArrayDeque<String>()
    private val requests = mutableListOf<String>()
    private val platforms = mutableListOf<String?>()

    @Before
    fun startServer() {
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.path + " " + exchange.requestBody.readBytes().decodeToString())
            platforms.add(exchange.requestHeaders.getFirst("Platform"))
            val answer = answers.removeFirst().toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        System.setProperty(ApiFactory.API_URL, "http://127.0.0.1:${server.address.port}/api/shop/v29/")
        // Clears the cached API so it is rebuilt with the URL just set. `stopServer` does the same
        // afterwards so no later test keeps this port.
        ApiFactory.clearCache()
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty(ApiFactory.API_URL)
        ApiFactory.clearCache()
    }

    private fun load(answer: String): Any {
        answers.add(answer)
        var result: Any? = null
        // Success and error both store into `result`, and whichever comes first ends the wait
        // loop.
        val observer = CallbackObserver<VacanciesResponse>().apply {
            setOnSuccess {
                // Success callbacks must run on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper())
                result = it
            }
            setOnError { result = it }
        }
        DataSourceImpl(RequestManager(StoreImpl(App.getInstance()), null)).load(VacanciesCommand(), observer)
        val end = System.currentTimeMillis() + 10_000
        // Robolectric holds posted tasks until the main looper is idled, so each 20 ms pass runs
        // what has arrived. The loop gives up after 10 s.
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // After a timeout `result` is still null, and `!!` fails the test.
        return result!!
    }

    @Test
    fun answerComesBackParsedOnTheMainThread() {
        val response = load("""{"data":[{"id":"7"}],"timestamp":100}""") as VacanciesResponse

        assertEquals("7", response.data!!.single().id)
        // The trailing space is the separator added by the handler, so the path must end exactly
        // at "vacancies".
        assertTrue(requests.single(), requests.single().startsWith("/api/shop/v29/vacancies "))
        // The app's own request carries the header value "android".
        assertEquals("android", platforms.single())
    }

    @Test
    fun shopHeadersGoOnlyToTheShopServer() {
        answers.add("{}")
        // A plain client with only the interceptor, calling the local server directly.
        val client = OkHttpClient.Builder().addInterceptor(HeadersInterceptor(false)).build()
        val url = "http://127.0.0.1:${server.address.port}/page?back=https://krd.shopcloud.example/"

        client.newCall(Request.Builder().url(url).build()).execute().close()

        // The shop host appears only in the query string, and the request arrives with no
        // "Platform" header.
        assertEquals(null, platforms.single())
    }

    @Test
    fun errorInTheAnswerReachesTheObserverAsItsException() {
        // An error object in the JSON body reaches `setOnError` as this exception type, even
        // though the HTTP status is 200.
        assertTrue(load("""{"error":{"type":"SESSION_NOT_FOUND"}}""") is SessionNotFountException)
    }

    @Test
    fun cachedCopyIsReturnedWhenTheServerSaysNothingChanged() {
        load("""{"data":[{"id":"7"}],"timestamp":100}""")

        // The second request must send back the timestamp of the first answer; the reply `isCache`
        // then yields the data saved from the first load.
        val response = load("""{"isCache":true}""") as VacanciesResponse

        assertEquals("7", response.data!!.single().id)
        assertTrue(requests.last(), requests.last().contains("\"timestamp\":100"))
    }
}
