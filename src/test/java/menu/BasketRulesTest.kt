/*
 * Tests CartManager, BonusCalculator and DiscountCalculator on dishes built by hand. food makes a
 * dish with one parameter, whose id equals the dish id, and sets how many of it to add. With
 * modifierCount above 0, it adds one modifier, id 5 and cost 50, taken that many times. item wraps
 * such a dish in a CartItem carrying one special offer. The delivery rules read the district or
 * pickup point from LocationPrefs, which is cleared after each test.
 */
package menu

import app.core.CartManager
import app.offers.BonusCalculator
import app.offers.DiscountCalculator
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.foodsoul.data.dto.cart.CartSpecialOfferType.*
import com.foodsoul.data.dto.delivery.DeliverySettings
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import app.network.ApiFactory
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The basket's rules: rows merged per dish and modifiers, discounts, minimum sum and delivery cost */
@RunWith(RobolectricTestRunner::class)
class BasketRulesTest {

    private val cart = CartManager()

    @After
    fun clear() = LocationPrefs.clear()

    private fun food(cost: Double, count: Int, modifierCount: Int = 0, id: Int = 1) = Food(
        id = id, parameters = listOf(FoodParameter(parameterId = id, cost = cost).apply {
            if (modifierCount > 0) categoryModifiers = listOf(CategoryModifiers(modifiers = listOf(
                Modifier(id = 5, cost = 50.0).apply { itemCount = modifierCount })))
        })
    ).apply { parameterCount = count }

    private fun counts() = cart.cartItems.map { it.count }

    private fun item(cost: Double, count: Int, type: CartSpecialOfferType, amount: Double, forCount: Int, modifiers: Int = 0, old: Boolean = false) =
        food(cost, count, modifiers).let { f -> CartItem(f, f.chosenParameter, count).apply {
            addSpecialOffers(CartSpecialOffer("", forCount, amount, type, showInOldPrice = old, isNextItem = false)) } }

    @Test
    fun sameDishMergesOtherModifiersMakeNewRow() {
        // With withSummation, counts add: 2 + 3 gives 5. A plain addFood of 1 sets the row back to
        // 1, and a count of 0 removes the row.
        cart.addFood(food(100.0, 2))
        cart.addFood(food(100.0, 3), withSummation = true)
        assertEquals(listOf(5), counts())
        cart.addFood(food(100.0, 1))
        assertEquals(listOf(1), counts())
        cart.addFood(food(100.0, 0))
        assertTrue(cart.isEmpty)

        cart.addFood(food(100.0, 98, modifierCount = 1))
        cart.addFood(food(100.0, 5, modifierCount = 1))
        cart.addFood(food(100.0, 1, modifierCount = 2))
        // With the same modifiers, a second add sums the counts even without withSummation, and 98
        // + 5 stops at 99. A different modifier count makes a second row.
        assertEquals(listOf(99, 1), counts())
        cart.addCartItem(cart.cartItems[1].clone().apply { count = 2 })
        // addCartItem with a clone of the row adds its count to the matching row: 1 + 2 = 3.
        assertEquals(listOf(99, 3), counts())
    }

    @Test
    fun fixedDiscountPerCountPercentAlsoOnModifiersCappedBySum() {
        cart.addCartItem(item(200.0, 2, DISCOUNT_FIXED, 30.0, 2))
        cart.addCartItem(item(200.0, 1, DISCOUNT_PERCENT, 10.0, 1, modifiers = 1))
        cart.addCartItem(item(300.0, 1, DISCOUNT_FIXED, 30.0, 1).apply { isFreeItem = true })
        // The fixed 30 applies per item, 2 × 30 = 60. The 10% applies to dish plus modifier, (200
        // + 50) × 0.1 = 25. The free item adds nothing, so the total is 85.
        assertEquals(2 * 30.0 + 20 + 5, DiscountCalculator.getDiscount(cart), 0.0)

        val small = CartManager().apply { addCartItem(item(10.0, 1, DISCOUNT_FIXED, 30.0, 1)) }
        // A fixed 30 on a 10.0 dish is capped at the dish's 10.0.
        assertEquals(10.0, DiscountCalculator.getDiscount(small), 0.0)
    }

    @Test
    fun fixedDiscountShownAsOldPriceComesOffTheDishOnly() {
        val row = item(200.0, 1, DISCOUNT_FIXED, 30.0, 1, modifiers = 2, old = true)
        // Shown as an old price, the 30 comes off the dish only, not the modifiers: 200 - 30 + 2 ×
        // 50 = 270.
        assertEquals(200 - 30 + 2 * 50.0, BonusCalculator.itemPrice(row), 0.0)
    }

    @Test
    fun minimumSumAndDeliveryCostUntilFreeDelivery() {
        val district = District(id = 11, deliveryInfo = DeliverySettings(minOrderAmount = 500.0,
            deliveryCost = 100.0, minSumFreeDelivery = 1000.0, isPaidDeliveryEnabled = true))
        // The pickup point is read through Gson, so its settings object is filled as the server
        // would send it.
        val pickup = ApiFactory.buildGson().fromJson("""{"id": 21, "settings": {"minOrderAmount": 0}}""",
            PickupAddress::class.java)
        LocationPrefs.setCity(City(id = 1, districts = listOf(district), pickupAddresses = listOf(pickup)))
        LocationPrefs.setDistrict(district)

        cart.addFood(food(400.0, 1))
        assertFalse(BonusCalculator.isMinimumSumReached(cart))
        // In the district, 400 is below the 500 minimum and below the 1000 free-delivery sum, so
        // the 100 delivery cost is added: 500. The pickup point has a minimum of 0 and adds no
        // delivery.
        assertEquals(400.0 + 100, BonusCalculator.totalToPay(cart), 0.0)
        LocationPrefs.setDistrict(null)
        LocationPrefs.setPickupAddress(pickup)
        assertTrue(BonusCalculator.isMinimumSumReached(cart))
        assertEquals(400.0, BonusCalculator.totalToPay(cart), 0.0)

        LocationPrefs.setPickupAddress(null)
        LocationPrefs.setDistrict(district)
        cart.addFood(food(300.0, 2, id = 2))
        assertTrue(BonusCalculator.isMinimumSumReached(cart))
        // 400 + 2 × 300 = 1000 reaches minSumFreeDelivery, so no delivery cost is added and the
        // total stays 1000.
        assertEquals(1000.0, BonusCalculator.totalToPay(cart), 0.0)
    }
}
