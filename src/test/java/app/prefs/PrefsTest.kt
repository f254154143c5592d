/*
 * Checks that the preference stores return what was saved: location choices, theme and regional
 * settings, session data, and a string map in a custom store. The tests share the prefs objects,
 * so clear empties all three stores after each test to keep the tests independent.
 */
package app.prefs

import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.bonuses.BonusesSettings
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.CountryFormat
import com.foodsoul.data.dto.locations.Currency
import com.foodsoul.data.dto.locations.CurrencyText
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.data.dto.settings.CatalogSettings
import com.foodsoul.data.dto.settings.OptionsSettings
import com.foodsoul.data.dto.settings.RegionalInfo
import com.foodsoul.data.dto.settings.RegionalOptions
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.dto.settings.SpecialOfferOptions
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.settings.ThemeSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {

    /**
     * A city with one district tied to branch 40, one district with no branch, and one pickup
     * address with id 21.
     */
    private val city = City(
        id = 3,
        name = "Краснодар",
        districts = listOf(District(id = 11, branch = 40), District(id = 12)),
        pickupAddresses = listOf(PickupAddress(id = 21))
    )
    /**
     * A country whose zone and currency symbol the location test reads back.
     */
    private val country = Country(
        zone = "krd",
        cityList = listOf(city),
        format = CountryFormat(cost = "p c"),
        currency = Currency("RUB", CurrencyText("₽"))
    )

    @After
    fun clear() {
        UserPrefs.clear()
        SettingsPrefs.clear()
        LocationPrefs.clear()
    }

    @Test
    fun chosenLocationIsReadBack() {
        LocationPrefs.setCountry(country)
        LocationPrefs.setCity(city)
        // Choosing a district turns on district mode, and the branch comes from that district.
        LocationPrefs.setDistrict(city.districts!![0])

        assertEquals("krd", LocationPrefs.getZone())
        assertEquals("₽", LocationPrefs.getCurrencySymbol())
        assertEquals(3, LocationPrefs.getCityId())
        assertTrue(LocationPrefs.isDistrictMode())
        assertEquals(40, LocationPrefs.getBranchId())

        // Clearing the district and choosing the pickup address switches the branch to the address
        // id, 21.
        LocationPrefs.setDistrict(null)
        LocationPrefs.setPickupAddress(city.pickupAddresses!![0])
        assertTrue(LocationPrefs.isPickupSelected())
        assertEquals(21, LocationPrefs.getBranchId())
    }

    @Test
    fun themeAndRegionalSettingsAreReadBack() {
        // The bottom menu template and the two-column catalog come from theme settings, while the
        // referral flag and the separate offers section come from regional settings.
        SettingsPrefs.setThemeSettings(
            ThemeSettings(template = Template.MENU_BOTTOM, catalog = CatalogSettings(itemsInTwoColumns = true))
        )
        SettingsPrefs.setRegionalSettings(RegionalSettings(
            info = RegionalInfo(RegionalOptions(SpecialOfferOptions(offersAsSeparateSection = true))),
            bonusesSettings = BonusesSettings(enable = true, referralEnable = true)
        ))

        assertTrue(SettingsPrefs.isBottomMenuTemplate)
        assertTrue(SettingsPrefs.isItemsInTwoColumns)
        assertTrue(SettingsPrefs.isReferralEnabled)
        assertTrue(SettingsPrefs.isOffersAsSeparateSection)
    }

    @Test
    fun clearingForgetsTheTokenDeviceIdAndOptions() {
        // Sets a token, a device id and options, and clear must then null all three.
        SettingsPrefs.setCachedToken("push-token")
        SettingsPrefs.deviceId = "device-1"
        SettingsPrefs.setOptionsSettings(OptionsSettings(captchaEnabled = false))

        SettingsPrefs.clear()

        assertNull(SettingsPrefs.getCachedToken())
        assertNull(SettingsPrefs.deviceId)
        assertNull(SettingsPrefs.optionsSettings)
    }

    @Test
    fun storedMapKeepsUnderscoresInItsValues() {
        // A store with a file suffix of its own gives the test access to putStringMap and
        // getStringMap.
        val prefs = object : BasePrefs() {
            override fun getFileSuffix() = "map"
            fun readBack(values: Map<String, String?>): Map<String, String?> {
                putStringMap("KEY", values)
                return getStringMap("KEY")
            }
        }

        // Writes and reads back one zone key whose value holds two underscores.
        assertEquals(mapOf("krd" to "session_1_a"), prefs.readBack(mapOf("krd" to "session_1_a")))
    }

    @Test
    fun sessionIsKeptPerZoneAndItsEndDropsTheClient() {
        // The country, and with it zone krd, is set before the session.
        LocationPrefs.setCountry(country)
        UserPrefs.setSessionId("session-1")
        UserPrefs.setClient(Client(name = "Анна", balance = 150.0))

        assertTrue(UserPrefs.hasSession())
        assertEquals(150.0, UserPrefs.getBalance(), 0.0)

        // Ending the session also drops the stored client.
        UserPrefs.clearSession()
        assertFalse(UserPrefs.hasSession())
        assertNull(UserPrefs.getClient())
    }
}
