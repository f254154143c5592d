/*
 * Checks which branch LocationPrefs reports from the chosen country, city, district and pickup
 * point. It also checks that a district from another city is dropped. choose sets a country
 * holding both cities, then resets district and pickup, so each call starts from a city with
 * nothing else chosen. The prefs are cleared after each test.
 */
package location

import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationPrefsTest {

    private val north = District(id = 11, name = "Север", branch = 101)
    private val south = District(id = 12, name = "Юг")
    private val pickup = PickupAddress(id = 21, name = "Красная, 1")
    private val city = City(id = 1, name = "Краснодар", districts = listOf(north, south), pickupAddresses = listOf(pickup))
    private val pickupCity = City(id = 2, name = "Сочи", pickupAddresses = listOf(PickupAddress(id = 22)))

    @After
    fun forget() = LocationPrefs.clear()

    private fun choose(city: City) {
        LocationPrefs.setCountry(Country(id = 7, cityList = listOf(this.city, pickupCity)))
        LocationPrefs.setCity(city)
        LocationPrefs.setDistrict(null)
        LocationPrefs.setPickupAddress(null)
    }

    @Test
    fun chosenBranchIsTheDistrictThenThePickupThenTheCityFirstBranch() {
        choose(city)
        // With nothing chosen in a city that has districts, the first district is the branch.
        // getBranchId gives that district's branch field, 101, not its id, 11.
        assertEquals(north.id, LocationPrefs.getSelectedBranch()?.id)
        assertEquals(101, LocationPrefs.getBranchId())

        LocationPrefs.setPickupAddress(pickup)
        // A pickup point, once set, takes over from the default district.
        assertEquals(pickup.id, LocationPrefs.getSelectedBranch()?.id)
        assertTrue(LocationPrefs.isPickupSelected())

        LocationPrefs.setDistrict(south)
        // A district set after the pickup point wins over it.
        assertEquals(south.id, LocationPrefs.getSelectedBranch()?.id)
        // When the district has no branch field, getBranchId gives the district's id, 12.
        assertEquals(south.id, LocationPrefs.getBranchId())
        assertTrue(LocationPrefs.isDistrictMode())

        choose(pickupCity)
        // A city with only pickup points gives its first point, 22, and is not in district mode.
        assertEquals(22, LocationPrefs.getSelectedBranch()?.id)
        assertFalse(LocationPrefs.isDistrictMode())
    }

    @Test
    fun districtOfAnotherCityIsNotKept() {
        choose(city)
        LocationPrefs.setDistrict(south)
        LocationPrefs.setCity(pickupCity)

        // south belongs to the first city, so after the switch to the second city
        // clearInvalidDistrict clears it and returns false. The branch then comes from the new
        // city's pickup point, 22.
        assertFalse(LocationPrefs.clearInvalidDistrict())
        assertNull(LocationPrefs.getSelectedDistrict())
        assertEquals(22, LocationPrefs.getSelectedBranch()?.id)
    }
}
