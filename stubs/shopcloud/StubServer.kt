// Stand-in for the shop API server (https://{zone}.shopcloud.example/api/shop/v29/, app/network/ApiFactory.kt),
// for the captcha image service (https://captcha.example/captcha/, app/sheet/CaptchaView.kt) and for the geocoder
// named in the data file's geocoding settings (https://geocoder.example/geocoder/, locationselect/GeoSearchRequest): a small
// server on 127.0.0.1 that answers every ApiService call from the data file stubs/shopcloud/shop.json and from
// what clients send while it runs (Shop.kt). Routes are read from ApiService's own annotations.
package shopcloud

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO

/** One call: its verb, headers, JSON body (with the multipart fields) and multipart parts; [arg] is its path parameter. */
class Request(
    val method: String,
    private val headers: Map<String, String>,
    val body: JsonObject,
    val parts: Map<String, ByteArray>
) {
    var arg: String? = null

    fun header(name: String): String? = headers[name.lowercase()]

    fun string(name: String): String? = body.get(name)?.takeUnless { it.isJsonNull }?.asString

    fun long(name: String): Long? = string(name)?.toLongOrNull()
}

class StubServer private constructor(private val http: HttpServer, val shop: Shop) {

    /** The base address of the API; the captcha image is at `captcha/` beside it. */
    val url: String
        get() = "http://127.0.0.1:${http.address.port}/$API_PATH"

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val query = decodeForm(exchange.requestURI.rawQuery)
            when {
                path.contains(API_PATH) -> {
                    val route = path.substringAfter(API_PATH)
                    val answer = shop.answer(route, read(exchange))
                    if (answer == null) reply(exchange, 404, "text/plain", "no route $route".toByteArray())
                    else reply(exchange, 200, "application/json; charset=UTF-8", answer.toByteArray())
                }
                path.contains("/captcha") -> {
                    val image = captcha(shop.captchaFor(query["section"].orEmpty()), query["width"], query["height"])
                    reply(exchange, 200, "image/png", image)
                }
                path.contains("/images/") -> {
                    val image = shop.image(path.substringAfterLast("/"))
                    if (image == null) reply(exchange, 404, "text/plain", "no image".toByteArray())
                    else reply(exchange, 200, "image/jpeg", image)
                }
                path.contains("/geocoder/") ->
                    reply(exchange, 200, "application/json; charset=UTF-8", shop.geocode(query["text"].orEmpty()).toByteArray())
                path.contains("/documents/") ->
                    reply(exchange, 200, "text/html; charset=UTF-8", shop.documentsPage().toByteArray())
                else -> reply(exchange, 404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reply(exchange, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun read(exchange: HttpExchange): Request {
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val bytes = exchange.requestBody.readBytes()
        val type = headers["content-type"].orEmpty()
        var body = JsonObject()
        var parts = emptyMap<String, ByteArray>()
        when {
            type.startsWith("multipart/") -> parts = multipart(bytes, type.substringAfter("boundary=").trim('"'))
            bytes.isNotEmpty() -> JsonParser.parseString(String(bytes, Charsets.UTF_8)).let {
                if (it.isJsonObject) body = it.asJsonObject
            }
        }
        parts.forEach { (name, value) ->
            val text = String(value, Charsets.UTF_8)
            when {
                text.startsWith("{") -> JsonParser.parseString(text).asJsonObject.entrySet().forEach { body.add(it.key, it.value) }
                value.size < 1024 -> body.addProperty(name, text)
            }
        }
        return Request(exchange.requestMethod, headers, body, parts)
    }

    private fun reply(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val API_PATH = "api/shop/v29/"
        private val DATA_FILE = File("stubs/shopcloud/shop.json")

        /** Starts the server on a free port of 127.0.0.1 (or on [port]) over a fresh state. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, dataFile: File = DATA_FILE): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = StubServer(http, Shop(dataFile.readText(Charsets.UTF_8)))
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("java.awt.headless", "true")
            val server = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Shop API stand-in: ${server.url}")
        }

        private fun decodeForm(raw: String?): Map<String, String> =
            raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }

        /** The parts of a multipart/form-data body by name. */
        private fun multipart(bytes: ByteArray, boundary: String): Map<String, ByteArray> {
            val text = String(bytes, Charsets.ISO_8859_1)
            return text.split("--$boundary").mapNotNull { part ->
                val head = part.substringBefore("\r\n\r\n", "")
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
                name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            }.toMap()
        }

        // segments of each digit: top, top right, bottom right, bottom, bottom left, top left, middle
        private val SEGMENTS = listOf("1111110", "0110000", "1101101", "1111001", "0110011",
            "1011011", "1011111", "1110000", "1111111", "1111011")

        /** A PNG of the captcha's digits drawn as seven-segment figures. */
        private fun captcha(text: String, width: String?, height: String?): ByteArray {
            val w = width?.toIntOrNull()?.coerceIn(40, 1000) ?: 300
            val h = height?.toIntOrNull()?.coerceIn(20, 400) ?: 100
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = java.awt.Color.WHITE
            g.fillRect(0, 0, w, h)
            g.color = java.awt.Color.DARK_GRAY
            val cell = w / (text.length + 1)
            val dw = cell * 2 / 3
            val dh = h * 2 / 3
            val t = maxOf(2, dw / 6)
            text.forEachIndexed { i, c ->
                val x = cell / 2 + i * cell
                val y = (h - dh) / 2
                val s = SEGMENTS[c - '0']
                if (s[0] == '1') g.fillRect(x, y, dw, t)
                if (s[1] == '1') g.fillRect(x + dw - t, y, t, dh / 2)
                if (s[2] == '1') g.fillRect(x + dw - t, y + dh / 2, t, dh / 2)
                if (s[3] == '1') g.fillRect(x, y + dh - t, dw, t)
                if (s[4] == '1') g.fillRect(x, y + dh / 2, t, dh / 2)
                if (s[5] == '1') g.fillRect(x, y, t, dh / 2)
                if (s[6] == '1') g.fillRect(x, y + dh / 2 - t / 2, dw, t)
            }
            g.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}
