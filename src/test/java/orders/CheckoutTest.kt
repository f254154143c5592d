/*
 * Runs the whole ordering path against the fake shop server: sign-in, basket, checkout form, order
 * placement, payment page, history and cancelling. It uses the `profile` package helpers
 * (`freshAppRun`, `signIn`, `enter`, `press`, `finish`). `openCheckout` leads to the personal info
 * form and returns the sum due at that point. `fill` then types into the shown form fields in
 * on-screen order and picks the payment method. Each test checks what the server recorded as well
 * as the screen that follows.
 */
package orders

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.offers.BonusCalculator
import basket.BasketFragment
import app.prefs.LocationPrefs
import app.util.getAppComponent
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payment.WebPaymentFragment
import personalinfo.PersonalInfoFragment
import profile.PHONE
import profile.enter
import profile.finish
import profile.freshAppRun
import profile.press
import profile.signIn
import app.branch.BranchDataHolder
import ru.FoodSoul.KrasnodarNet.R

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own run on cleared prefs.
     */
    private val app = freshAppRun()

    @After
    fun stop() = app.finish()

    /** The district chosen (as the location list does), the menu, [count] of the dish [parameterId] put in as its + does, the basket */
    private fun fillBasket(parameterId: Int, count: Int) {
        // Sets the district the way the location list would, so the basket and checkout do not ask
        // for it.
        LocationPrefs.setDistrict(LocationPrefs.getFirstDistrict())
        app.openSection(MenuTypeItem.MENU)
        // Waits for the branch data, because the dish is looked up in it.
        app.idle { BranchDataHolder.getBranchData() != null }
        // Picks the dish by its chosen parameter id; `first` throws if the menu has none.
        val food = BranchDataHolder.getBranchData()!!.data!!.items!!.first { it.chosenParameterId == parameterId }
        food.parameterCount = count
        // Adds the dish through the cart manager directly rather than through the menu's buttons.
        getAppComponent().cartManager().addFood(food)
        app.openSection(MenuTypeItem.BASKET)
    }

    /** Signed in, the district chosen (as the location list does), the menu, two rolls in the cart as its + puts them, the basket's go-on: the checkout form */
    private fun openCheckout(beforeCheckout: () -> Unit = {}): Double {
        app.signIn()
        // The code is read from the fake server's record of what it sent to `PHONE`;
        // `checkNotNull` fails if nothing was sent.
        app.enter(R.id.authCode, checkNotNull(app.server.shop.codeSentTo(PHONE)))
        app.press(R.id.authButton)
        fillBasket(2011, 2)
        // Runs after the basket is shown and before the checkout button, so a test can change the
        // cart or the server at that point.
        beforeCheckout()
        app.press(R.id.basketCheckout)
        assertTrue(app.activity.currentFragment() is PersonalInfoFragment)
        val cart = getAppComponent().cartManager()
        // The sum due is taken before the order is sent, so it can be compared with what the
        // server later stores.
        return BonusCalculator.totalToPay(cart, cart.bonusesToPay)
    }

    private fun views(root: View, id: Int): List<View> = when {
        // Hidden views and everything under them are skipped, so only fields the form shows are
        // found.
        !root.isShown -> emptyList()
        // A match is returned without searching inside it.
        root.id == id -> listOf(root)
        // Children are visited in order, so fields come out in on-screen order.
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), id) }
        else -> emptyList()
    }

    /** The form's fields in turn: name, phone, street, house, apartment, comment; then the payment */
    private fun fill(values: List<String>, payment: String) {
        val form = app.activity.findViewById<View>(R.id.personalInfoFields)
        // `zip` stops at the shorter list, so four values fill the first four fields and leave the
        // rest as they were.
        views(form, R.id.titleListEdit).zip(values).forEach { (view, value) -> (view as EditText).setText(value) }
        // `single` requires exactly one shown spinner in the form.
        val spinner = views(form, R.id.titleListSpinner).single() as Spinner
        // Selects the first entry equal to the payment label; `first` throws if none matches.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == payment })
        app.idle()
    }

    @Test
    fun belowTheDistrictMinimumTheBasketKeepsTheOrder() {
        // Picks the city first, because no sign-in happens in this test.
        app.tap("Краснодар")
        fillBasket(3011, 1)
        // The dialog from before the tap is kept, so the check below only passes for a newly
        // opened dialog.
        val before = ShadowDialog.getLatestDialog()
        app.press(R.id.basketCheckout)
        assertTrue(ShadowDialog.getLatestDialog().let { it !== before && it.isShowing })
        // The basket stays current, so no order was started.
        assertTrue(app.activity.currentFragment() is BasketFragment)
    }

    @Test
    fun promoStaysWhenItsCheckCannotReachTheServer() {
        val cart = getAppComponent().cartManager()
        openCheckout {
            cart.addPromoOffer(BranchDataHolder.getBranchData()!!.specialOffers!!.first { it.promoCode == "ВЕСНА" })
            // The promo is added and the server stopped inside the hook, before the checkout
            // button is pressed.
            app.server.stop()
        }
        assertEquals(listOf("4"), cart.getPromoOffers().map { it.id })
    }

    @Test
    fun cashOrderReachesTheServerAndShowsInTheHistory() {
        val total = openCheckout()
        // The street is left empty, so confirming must fail on the client.
        fill(listOf("Анна", PHONE, "", "5"), "Наличными курьеру")
        val before = ShadowDialog.getLatestDialog()
        app.press(R.id.personalInfoConfirm)
        val error = ShadowDialog.getLatestDialog()
        assertTrue(error !== before && error.isShowing)
        error.dismiss()
        // The empty street stopped the order before anything was sent to the server.
        assertTrue(app.server.shop.orderBodies.isEmpty())

        fill(listOf("Анна", PHONE, "Красная", "5"), "Наличными курьеру")
        app.press(R.id.personalInfoConfirm)
        val body = app.server.shop.orderBodies.single()
        // The first item's chosen parameter is 2011, the dish put in by `openCheckout`.
        assertEquals(2011, body.getAsJsonArray("items")[0].asJsonObject.getAsJsonObject("chosenParameter")["parameterId"].asInt)
        assertEquals("Красная", body.getAsJsonObject("address")["street"].asString)
        // The server's sum to pay must match the total computed before checkout, within 0.001.
        assertEquals(total, app.server.shop.placedOrders().single().sumToPay, 0.001)
        assertTrue(app.activity.currentFragment() is OrderHistoryFragments)
        assertTrue("№1001" in app.texts())
    }

    @Test
    fun orderDetailsCancelAndOnlinePayment() {
        openCheckout()
        fill(listOf("Анна", PHONE, "Красная", "5"), "Картой на сайте")
        app.press(R.id.personalInfoConfirm)
        val order = app.server.shop.placedOrders().single()
        assertTrue(app.activity.currentFragment() is WebPaymentFragment)
        val page = app.activity.currentFragment()!!.requireView().findViewById<WebView>(R.id.webPaymentView)
        // The payment page loads the return URL from the order the server placed.
        assertEquals(order.urlBack!!.url, shadowOf(page).lastLoadedUrl)

        app.openSection(MenuTypeItem.ORDER_HISTORY)
        val list = app.activity.findViewById<RecyclerView>(R.id.orderHistoryList)
        // Row 0 is the only order placed in this test.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        app.idle()
        assertTrue(app.activity.currentFragment() is OrderDetailsFragments)
        app.press(R.id.orderDetailsCancel)
        // Cancelling from the details screen changes the order's status on the server.
        assertEquals("Отменён", app.server.shop.placedOrders().single().status)
    }
}
