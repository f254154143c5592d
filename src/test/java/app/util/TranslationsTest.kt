/*
 * Checks that, under the "ru" qualifier, strings and plurals loaded from a stub server replace the
 * app's own resources. ApiFactory is pointed at the stub through a system property and its cache
 * is cleared so the new URL is used. The finally block undoes all three steps, so later tests get
 * the default setup.
 */
package app.util

import android.os.Looper
import app.network.ApiFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.FoodSoul.KrasnodarNet.R
import shopcloud.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru")
class TranslationsTest {

    @Test
    fun serverTranslationReplacesStringAndPlural() {
        val server = StubServer.start()
        System.setProperty(ApiFactory.API_URL, server.url)
        ApiFactory.clearCache()
        try {
            val end = System.currentTimeMillis() + 10_000
            // Polls every 20 ms for up to 10 s and idles the Robolectric main looper each round,
            // so callbacks posted by the load can run; if time runs out, the assert below fails.
            while (Translations.getString(R.string.title_catalog) != "Меню" && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }

            assertEquals("Меню", Translations.getString(R.string.title_catalog))
            // The same plural key gives different forms for 5 and 2, so the count picks the plural
            // form rather than one fixed text.
            assertEquals("5 блюд", Translations.getPluralString(R.string.plurals_product_count_zero, 5, 5))
            assertEquals("2 блюда", Translations.getPluralString(R.string.plurals_product_count_zero, 2, 2))
            assertEquals("на 5 позиций", Translations.getPluralString(R.string.plurals_positions_zero, 5, 5))
        } finally {
            server.stop()
            System.clearProperty(ApiFactory.API_URL)
            ApiFactory.clearCache()
        }
    }
}
