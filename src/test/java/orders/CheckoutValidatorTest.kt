/*
 * Checks `CheckoutValidator.isReadyToOrder` against location and user prefs. A one-city country is
 * parsed with the app's own Gson and stored in the prefs for every test. Each test then sets a
 * district, an address or a pickup point and checks the result with and without `inProcessOrder`.
 * `clear` empties the user and location prefs afterwards, since they outlive the test.
 */
package orders

import androidx.appcompat.app.AppCompatActivity
import app.network.ApiFactory
import app.offers.CheckoutValidator
import app.prefs.LocationPrefs
import app.prefs.UserPrefs
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.District
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckoutValidatorTest {

    /**
     * A real activity built by Robolectric serves as the context the validator needs.
     */
    private val context = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val gson = ApiFactory.buildGson()
    /**
     * One city with districts 11 and 12 and pickup point 21.
     */
    private val country = gson.fromJson(
        """{"id": 1, "cityList": [{"id": 1, "districts": [{"id": 11}, {"id": 12}], "pickupAddresses": [{"id": 21}]}]}""",
        Country::class.java
    )
    private val city = country.cityList!!.first()

    /**
     * Runs for every test, because JUnit builds a new instance per test.
     */
    init {
        LocationPrefs.setCountry(country)
        LocationPrefs.setCity(city)
    }

    @After
    fun clear() {
        UserPrefs.clear()
        LocationPrefs.clear()
    }

    @Test
    fun deliveryNeedsTheDistrictAndAtCheckoutTheAddress() {
        LocationPrefs.setDistrict(null)
        // Without a district, delivery is not ready even outside checkout.
        assertFalse(CheckoutValidator.isReadyToOrder(context))
        LocationPrefs.setDistrict(city.districts!!.first())
        assertTrue(CheckoutValidator.isReadyToOrder(context))
        // At checkout the address is needed too, and none is stored yet.
        assertFalse(CheckoutValidator.isReadyToOrder(context, inProcessOrder = true))
        // Street and house are enough for the address to count here.
        UserPrefs.setAddress(Address(street = "Красная", house = "5"))
        assertTrue(CheckoutValidator.isReadyToOrder(context, inProcessOrder = true))

        // a district the city no longer has is dropped, and the address with it
        LocationPrefs.setDistrict(gson.fromJson("""{"id": 99}""", District::class.java))
        // District 99 is not among the city's 11 and 12, so it is rejected.
        assertFalse(CheckoutValidator.isReadyToOrder(context, inProcessOrder = true))
        // Passes whether the address was removed or left incomplete.
        assertFalse(UserPrefs.getAddress()?.isComplete() == true)
    }

    @Test
    fun pickupNeedsThePoint() {
        // No district is set, so only the pickup point can make the order ready.
        LocationPrefs.setDistrict(null)
        LocationPrefs.setPickupAddress(city.pickupAddresses!!.first())
        assertTrue(LocationPrefs.isPickupSelected())
        // With pickup selected, no district or address is needed, even at checkout.
        assertTrue(CheckoutValidator.isReadyToOrder(context, inProcessOrder = true))
    }
}
