/*
 * Checks how the shared offer applier counts gifts and checks sum limits against the cart held by
 * the app component. Each test fills that cart, and `clear` empties it afterwards because the cart
 * outlives the test instance.
 */
package menu

import app.util.getAppComponent
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.dto.specialOffers.SpecialOfferIds
import com.foodsoul.data.dto.specialOffers.SpecialOfferIdsGroup
import com.foodsoul.data.dto.specialOffers.SpecialOfferType.FREE_ITEM_TO_CHOOSE
import com.foodsoul.data.dto.specialOffers.SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How many gifts an offer gives for the basket */
@RunWith(RobolectricTestRunner::class)
class OfferRulesTest {

    /**
     * Shared with the app component, so what a test adds stays until `clear` runs.
     */
    private val cart = getAppComponent().cartManager()
    private val offers = getAppComponent().offerApplier()
    /**
     * One parameter costing 100, so five of it give a cart sum of 500.
     */
    private val pizza = Food(id = 1, parameters = listOf(FoodParameter(parameterId = 1, cost = 100.0)))

    @After
    fun clear() = cart.clearAll()

    /**
     * An offer where 2 bought pizzas give 1 gift. `useOnlyOneTime` caps it at a single gift.
     */
    private fun forPizzas(once: Boolean = false) = SpecialOffer(id = "g",
        type = FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS, countItemsForCondition = 2, countItemsForAction = 1,
        useOnlyOneTime = once, ids = SpecialOfferIds(condition = SpecialOfferIdsGroup(items = listOf(1))))

    @Test
    fun giftsPerConditionStepOnceOnlyOrPerOrderSum() {
        // `apply` changes the shared `pizza` object itself before it is added.
        cart.addFood(pizza.apply { parameterCount = 5 })
        // Five pizzas hold two full steps of 2, so the offer gives 2 gifts; with the cap, 1.
        assertEquals(2, offers.getFreeItemCount(forPizzas()))
        assertEquals(1, offers.getFreeItemCount(forPizzas(once = true)))

        // One free item of count 1 tied to offer "g" falls short of the 2 allowed, so the offer is
        // not yet satisfied.
        cart.addCartItem(CartItem(pizza, pizza.chosenParameter, 1).apply { isFreeItem = true; offerId = "g" })
        assertFalse(offers.isFreeItemSatisfied(forPizzas()))
        // Raising that free item to 2 matches the gift count, and the offer becomes satisfied.
        cart.cartItems.last().count = 2
        assertTrue(offers.isFreeItemSatisfied(forPizzas()))

        // two gifts per each full 200 of the order (500)
        val perSum = SpecialOffer(type = FREE_ITEM_TO_CHOOSE, multipleSum = 200f, countItemsForAction = 2)
        // 500 holds 2 full steps of 200, and each step gives 2 gifts: 2 × 2 = 4.
        assertEquals(4, offers.getFreeItemCount(perSum))
        // With neither a sum step nor a gift count set, the offer gives 1 gift.
        assertEquals(1, offers.getFreeItemCount(SpecialOffer(type = FREE_ITEM_TO_CHOOSE)))
    }

    @Test
    fun upperSumOfZeroIsNoLimit() {
        // The cart sum is 500.
        cart.addFood(pizza.apply { parameterCount = 5 })
        // A null result means no error: 500 is above the lower limit of 100, and 0 sets no upper
        // limit.
        assertNull(offers.checkOffer(SpecialOffer(fromSum = 100.0, toSum = 0.0)))
        // 500 is above the upper limit of 400, so the offer is rejected with the `SUM` error.
        assertEquals(SpecialOfferError.SUM, offers.checkOffer(SpecialOffer(toSum = 400.0)))
    }
}
