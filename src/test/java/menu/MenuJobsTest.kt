/*
 * Drives the running app through its menu, modifiers, basket and favourites screens and checks the
 * results in the cart, the offer calculators and the views. `start` resets the prefs, launches
 * `AppRun` and ensures the menu is shown with its categories. Every test then works from that
 * screen. The private helpers find views by walking the window's view tree, so they only see what
 * is laid out at that moment. `stop` shuts the app down and clears the prefs again so the next
 * test sees a first start.
 */
package menu

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.CartManager
import app.menu.modifiers.FoodModifiersFragment
import app.menu.ui.MenuFragment
import app.offers.BonusCalculator
import app.offers.DiscountCalculator
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import app.util.getAppComponent
import basket.BasketFragment
import com.foodsoul.data.dto.leftmenu.LeftMenuBasketItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.modifiers.view.ModifiersView
import leftmenu.LeftMenuAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import personalinfo.PersonalInfoFragment
import app.branch.BranchDataHolder
import ru.FoodSoul.KrasnodarNet.R
import start.AppRun
import java.time.Duration

/** The menu, modifiers and basket jobs, from MainActivity against the replacement server */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MenuJobsTest {

    /**
     * Set in `start` before each test; it must not be read from a field initializer.
     */
    private lateinit var app: AppRun
    /**
     * A getter rather than a stored value, so each use reads the cart from whatever app component
     * exists at that moment.
     */
    private val cart: CartManager get() = getAppComponent().cartManager()

    @Before
    fun start() {
        // Clears the prefs before `AppRun` is built, so a city or session saved by an earlier test
        // cannot skip the city choice.
        clearPrefs()
        app = AppRun()
        // The city list appears only when no city is stored, so the tap happens only if that name
        // is on screen.
        if ("Краснодар" in app.texts()) app.tap("Краснодар")
        // Waits until the menu fragment is current or `idle` gives up; the check below covers the
        // second case.
        app.idle { app.activity.currentFragment() is MenuFragment }
        if (app.activity.currentFragment() !is MenuFragment) {
            // as LocationsFragment would on choosing the city
            val country = LocationPrefs.getCountries()!!.first()
            // `first()` and `first { }` throw if the countries or the named city are missing,
            // which fails the setup.
            LocationPrefs.setCountry(country)
            LocationPrefs.setCity(country.cityList!!.first { it.name == "Краснодар" })
            app.openSection(MenuTypeItem.MENU)
        }
        // Repeats the same wait five times, giving the menu several rounds to show its "Пицца"
        // category before any test starts.
        repeat(5) { app.idle { "Пицца" in app.texts() } }
    }

    @After
    fun stop() {
        // Stops the app before clearing the prefs, so nothing it still writes during shutdown
        // survives into the next test.
        app.stop()
        clearPrefs()
    }

    /** The prefs keep their values in memory between tests: each test starts as a first start */
    private fun clearPrefs() {
        UserPrefs.clear()
        SettingsPrefs.clear()
        LocationPrefs.clear()
    }

    @Test
    fun menuPutsDishIntoCart() {
        // The three category names must all be shown on the first screen.
        assertTrue(app.texts().containsAll(listOf("Пицца", "Роллы", "Напитки")))
        app.tap("Напитки")
        plus("Морс клюквенный")
        app.idle()
        assertEquals(1, cart.getTotalCount())
        // Read from the side menu's basket entry, so this checks the sum the user sees, not the
        // cart's own count.
        assertEquals(150.0, basketSum(), 0.0)
        // `row` takes the first shown dish view with that name; the favourite toggle inside it
        // must become selected after the click and an idle.
        val favorite = row("Морс клюквенный").findViewById<View>(R.id.food_favorite)
        favorite.performClick()
        app.idle()
        assertTrue(favorite.isSelected)
    }

    @Test
    fun modifiersChosenForDishAndCartItem() {
        app.tap("Пицца")
        // On a dish with modifiers, the "+" opens the modifiers screen instead of adding the dish
        // straight away.
        plus("Маргарита")
        assertTrue(app.activity.currentFragment() is FoodModifiersFragment)
        modifier("Бекон")
        app.activity.findViewById<View>(R.id.modifierButton).performClick()
        app.idle { app.activity.currentFragment() is MenuFragment }
        // The expected total is 530: the pizza at 450 plus bacon at 80.
        assertEquals(450.0 + 80.0, BonusCalculator.cartTotal(cart), 0.0)

        app.openSection(MenuTypeItem.BASKET)
        // Tapping a basket row reopens the modifiers screen for that cart item, preset with its
        // current choices.
        basketRow(0).performClick()
        app.idle()
        assertTrue(app.activity.currentFragment() is FoodModifiersFragment)
        // The bacon counter shows 1, so the earlier choice was carried over to the cart item.
        assertEquals("1", views<ModifiersView>(app.activity.window.decorView)
            .first { it.findViewById<TextView>(R.id.modifier_name).text.toString() == "Бекон" }
            .findViewById<TextView>(R.id.counterCount).text.toString())
        modifier("Сыр моцарелла")
        // Confirms through the basket's own button, which returns to the basket rather than to the
        // menu.
        app.activity.findViewById<View>(R.id.modifierButtonForBasket).performClick()
        app.idle { app.activity.currentFragment() is BasketFragment }
        // There is still one cart item, so editing changed it in place rather than adding a second
        // one. The total is now 590 (450 + 80 + 60).
        assertEquals(1, cart.cartItems.size)
        assertEquals(450.0 + 80.0 + 60.0, BonusCalculator.cartTotal(cart), 0.0)
    }

    @Test
    fun basketAppliesOffersAndGoesToCheckout() {
        val foods = BranchDataHolder.getBranchData()!!.getItems()!!
        // Adds a clone with its count raised, so the branch data's own item is left as it was.
        cart.addFood(foods.first { it.name == "Филадельфия" }.clone().apply { incParameterCount() })
        app.openSection(MenuTypeItem.BASKET)
        assertTrue(app.activity.currentFragment() is BasketFragment)
        // 490 - 50 by the rolls offer is under the district's minimum of 500
        app.activity.findViewById<View>(R.id.basketCheckout).performClick()
        app.idle()
        // `takeIf` turns a dialog that is no longer showing into null, so only an open dialog
        // passes.
        assertNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        ShadowDialog.getLatestDialog().dismiss()

        // two pizzas join the cart; the basket's "+" on the rolls applies the offers again
        cart.addFood(foods.first { it.name == "Маргарита" }.clone().apply { incParameterCount(); incParameterCount() })
        // Row 0 is the rolls added first. Their "+" is what makes the basket apply the offers
        // again.
        basketRow(0).findViewById<View>(R.id.counterIncrement).performClick()
        app.idle()
        // the drink as a gift for two pizzas
        assertTrue("Морс в подарок к двум пиццам" in app.texts())
        // 50 off each of the 2 rolls, and 10% off the first order over 1000: 49 x 2 + 45 x 2
        assertEquals(2 * 50.0 + 2 * 49 + 2 * 45, DiscountCalculator.getDiscount(cart), 0.0)
        // the gift picked in its dialog joins the cart free
        app.tap("Морс в подарок к двум пиццам")
        val gifts = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.special_offer_free_items_list)
        gifts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The select button is found by its tag inside the dialog's button bar, not by an id.
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.bottomDialogButtons).findViewWithTag<View>("SelectButton").performClick()
        app.idle()
        // Only items marked free and tied to offer "3" are counted, so the paid drinks in the cart
        // do not match.
        assertEquals(listOf("Морс клюквенный"), cart.cartItems.filter { it.isFreeItem && it.offerId == "3" }.map { it.name })
        assertTrue("Морс в подарок к двум пиццам" !in app.texts())
        // the district, as the district list would set it when the checkout asks for it
        LocationPrefs.setDistrict(LocationPrefs.getSelectedCity()!!.districts!!.first())
        app.activity.findViewById<View>(R.id.basketCheckout).performClick()
        app.idle()
        // With the minimum reached and a district set, checkout moves on to the personal info
        // form.
        assertTrue(app.activity.currentFragment() is PersonalInfoFragment)
    }

    @Test
    fun refreshWithoutTheServerHidesTheLoading() {
        // Stopping the server makes the reload fail, so the test checks the failure path hides the
        // loader.
        app.server.stop()
        // the menu's retry, as pulling it down does
        app.activity.findViewById<View>(R.id.menuRetry).performClick()
        app.idle()
        // `isShown` also checks the parents, so this holds whether the loader itself or a
        // container above it was hidden.
        assertFalse(app.activity.findViewById<View>(R.id.main_loading).isShown)
    }

    @Test
    fun promoStaysWhenItsCheckCannotReachTheServer() {
        // The promo is put in the cart directly, while the server is still up.
        cart.addPromoOffer(BranchDataHolder.getBranchData()!!.specialOffers!!.first { it.promoCode == "ВЕСНА" })
        app.server.stop()
        // Going to the basket and back triggers the promo check, which can no longer reach the
        // server.
        app.openSection(MenuTypeItem.BASKET)
        app.openSection(MenuTypeItem.MENU)
        // The promo with id "4" is still the only one in the cart.
        assertEquals(listOf("4"), cart.getPromoOffers().map { it.id })
    }

    @Test
    fun favouriteSyncedAfterTheSyncTimeCameDuringLoading() {
        // The repository taken from the live menu fragment, so its timers run on the main looper.
        val favorites = (app.activity.currentFragment() as MenuFragment).favoriteRepository
        val looper = shadowOf(Looper.getMainLooper())
        val id = BranchDataHolder.getBranchData()!!.getItems()!!.first { it.name == "Морс клюквенный" }.id
        favorites.addFavorite(id)
        // Moves the paused main looper to 100 ms short of 15 s.
        looper.idleFor(Duration.ofMillis(14_900))
        // as a new menu screen does: the sync's time comes while the favourites load
        favorites.loadFavorites()
        // These 200 ms take the clock to 15.1 s, so the 15 s mark passes while the load just
        // started is still running.
        looper.idleFor(Duration.ofMillis(200))
        app.idle()
        // `addFavorite` must still return true for the same id after that overlap.
        assertTrue(favorites.addFavorite(id))
        // Another 15 s lets any scheduled work run before the favourites are loaded again.
        looper.idleFor(Duration.ofSeconds(15))
        app.idle()
        favorites.loadFavorites()
        app.idle()
        // The id is still a favourite after the second load.
        assertTrue(favorites.isFavorite(id))
    }

    private fun basketSum(): Double {
        val list = app.activity.findViewById<RecyclerView>(R.id.left_menu_list)
        // The first basket entry among the side menu adapter's items; it throws if the side menu
        // has none.
        return (list.adapter as LeftMenuAdapter).getItems().filterIsInstance<LeftMenuBasketItem>().first().cost
    }

    private fun basketRow(position: Int): View =
        app.activity.findViewById<RecyclerView>(R.id.basketList).findViewHolderForAdapterPosition(position)!!.itemView

    /** Taps the "+" of the shown dish */
    private fun plus(name: String) {
        val item = row(name)
        val add = item.findViewById<View>(R.id.food_add)
        (if (add.isShown) add else item.findViewById(R.id.counterIncrement)).performClick()
        app.idle()
    }

    private fun row(name: String): FoodItemView = views<FoodItemView>(app.activity.window.decorView)
        .first { it.isShown && it.findViewById<TextView>(R.id.food_name).text.toString() == name }

    /** Adds one of the modifier, as its check or its "+" does */
    private fun modifier(name: String) {
        // Matches on the displayed modifier name and takes the first such row.
        val row = views<ModifiersView>(app.activity.window.decorView)
            .first { it.findViewById<TextView>(R.id.modifier_name).text.toString() == name }
        // Rows with a check view are toggled by clicking the row itself; the rest use the
        // counter's "+".
        row.findViewById<View>(R.id.modifier_check)?.let { row.performClick() }
            ?: row.findViewById<View>(R.id.counterIncrement).performClick()
        app.idle()
    }

    /**
     * `reified` lets the type filter run on the runtime class of each view found.
     */
    private inline fun <reified T : View> views(root: View): List<T> = all(root).filterIsInstance<T>()

    /**
     * Depth first, parent before children, root included. A plain `View` adds only itself.
     */
    private fun all(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}
