/*
 * Checks price formatting for a selected district whose rounding precision and mode are set per
 * test, under the country format "p c" and the ruble symbol. formatCurrency keeps fractions, while
 * formatCurrencyRounded and roundWithMode apply the branch rounding.
 */
package app.util

import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.CityCurrency
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.CountryFormat
import com.foodsoul.data.dto.locations.Currency
import com.foodsoul.data.dto.locations.CurrencyRound
import com.foodsoul.data.dto.locations.CurrencyText
import com.foodsoul.data.dto.locations.District
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Цены меню и корзины: формат страны и правило округления выбранного филиала
 */
@RunWith(RobolectricTestRunner::class)
class PriceFormatTest {

    /**
     * Stores a country, a city and a district so that the district's rounding rule becomes the
     * selected one.
     */
    private fun selectBranch(precision: Int, mode: String) {
        val district = District(id = 7, currency = CityCurrency(CurrencyRound(precision, mode)))
        val city = City(id = 3, districts = listOf(district))
        LocationPrefs.setCountry(
            Country(cityList = listOf(city), format = CountryFormat("p c"), currency = Currency("RUB", CurrencyText("₽")))
        )
        LocationPrefs.setCity(city)
        LocationPrefs.setDistrict(district)
    }

    @Test
    fun pricesFollowTheCountryFormatAndTheBranchRounding() {
        selectBranch(precision = 0, mode = "CEILING")
        assertEquals("150 ₽", 150.0.formatCurrency())
        // Unrounded prices keep their fraction with a comma separator, unlike the rounded results
        // below, which use a dot.
        assertEquals("12,5 ₽", 12.5.formatCurrency())
        // Ceiling at precision 0 lifts 150.2 to 151.
        assertEquals("151 ₽", 150.2.formatCurrencyRounded())
        assertEquals(151.0, 150.01.roundWithMode(), 0.0)

        selectBranch(precision = 0, mode = "FLOOR")
        assertEquals("150 ₽", 150.9.formatCurrencyRounded())
        assertEquals(150.0, 150.9.roundWithMode(), 0.0)

        selectBranch(precision = 1, mode = "HALF_UP")
        // Half-up to one decimal turns 12.25 into 12.3, and 12.04 rounds to 12.0, which is shown
        // without a trailing zero.
        assertEquals("12.3 ₽", 12.25.formatCurrencyRounded())
        assertEquals("12 ₽", 12.04.formatCurrencyRounded())

        selectBranch(precision = 1, mode = "FLOOR")
        // Floor to one decimal cuts 12.29 to 12.2, and 1.3 stays 1.3.
        assertEquals("12.2 ₽", 12.29.formatCurrencyRounded())
        assertEquals(1.3, 1.3.roundWithMode(), 0.0)
    }
}
