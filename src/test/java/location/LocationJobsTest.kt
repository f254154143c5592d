/*
 * End-to-end checks of choosing a city, district or pickup point, and of the address screens, run
 * through AppRun and its stub server. Each test starts from cleared LocationPrefs, UserPrefs and
 * SettingsPrefs, because those objects keep their state between tests. Helpers tap texts, dialog
 * buttons and list rows, then idle the app so the next screen is shown. Some tests sign in and
 * send orders with the app's own request classes instead of the UI, so the server has a client and
 * saved addresses before the address screens open. Tests read the map right after getMapAsync, so
 * they rely on its callback having run by then.
 */
package location

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import addresses.AddressDetailsFragment
import app.address.list.AddressesFragment
import app.command.AddressesRequest
import app.command.AuthRequest
import app.command.SendOrderRequest
import app.locations.LocationListFragment
import app.locations.LocationsFragment
import app.menu.ui.MenuFragment
import app.navigation.ScreenFactory
import app.network.ApiFactory
import app.pickup.DeliveryLocationFragment
import app.pickup.PickupAddressFragment
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import app.util.getAppComponent
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.maps.NestedMapView
import geosearch.GeoSearchFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.branch.BranchDataHolder
import ru.FoodSoul.KrasnodarNet.R
import start.AppRun

@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {

    /** The prefs objects outlive a test (they keep the shared preferences they opened): each test is a first start */
    private fun forgetChoices() {
        LocationPrefs.clear()
        UserPrefs.clear()
        SettingsPrefs.clear()
        // The notice is set as due again, so it shows on the next first start, where chooseCity
        // confirms it.
        SettingsPrefs.setSavedLocationNoticeDue(true)
    }

    /**
     * Prefs are cleared before AppRun is built, so the app's start sees no saved choice.
     */
    private val app = run { forgetChoices(); AppRun() }

    @After
    fun stop() {
        app.stop()
        forgetChoices()
    }

    /** Taps the city on the first start and confirms the notice that the choice is kept (it comes 400 ms later) */
    private fun chooseCity() {
        app.tap("Краснодар")
        // 500 ms of looper time covers the 400 ms delay before the notice dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        tapDialogButton(0)
        app.idle { app.activity.currentFragment() is MenuFragment }
    }

    private fun tapDialogButton(index: Int) {
        // Buttons are taken by position in the dialogButtons container of the newest dialog. The
        // index follows the layout's order, and the helper only reaches the dialog shown last.
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dialogButtons).getChildAt(index).performClick()
        app.idle()
    }

    private fun tapRow(list: RecyclerView, position: Int, viewId: Int = View.NO_ID) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
        // checkNotNull then fails the test. A viewId picks a child, such as a delete button;
        // without one, the whole row is clicked.
        val row = checkNotNull(list.findViewHolderForAdapterPosition(position)).itemView
        (if (viewId == View.NO_ID) row else row.findViewById(viewId)).performClick()
        app.idle()
    }

    /** Waits for a shown text while the app talks to the server (a few rounds of [AppRun.idle]) */
    private fun waitForText(text: String) {
        // Up to five rounds of app.idle with the condition give slow server replies more time. The
        // AssertionError lists every shown text, which shows which screen came up instead.
        repeat(5) { app.idle { app.texts().contains(text) } }
        if (!app.texts().contains(text)) throw AssertionError("No \"$text\" in ${app.texts()}")
    }

    private fun screenView(): View = checkNotNull(app.activity.currentFragment()?.view)

    /** Opens the map of the city's delivery districts from the list of districts */
    private fun openDistrictMap(): DeliveryLocationFragment {
        chooseCity()
        app.tap("Доставка")
        // The map button on the district list opens the delivery districts map.
        screenView().findViewById<View>(R.id.locationListMap).performClick()
        app.idle()
        return app.activity.currentFragment() as DeliveryLocationFragment
    }

    @Test
    fun cityChosenOnFirstStartIsSavedAndTheMenuOpens() {
        chooseCity()

        assertTrue(app.activity.currentFragment() is MenuFragment)
        assertEquals("Краснодар", LocationPrefs.getSelectedCity()?.name)
        // The stub server records the chosen city per applicationUUID, so the choice must have
        // reached the server and not only the prefs.
        assertEquals(LocationPrefs.getSelectedCity()?.id, app.server.shop.cities[SettingsPrefs.applicationUUID])
        assertTrue(app.texts().contains("Пицца"))
    }

    @Test
    fun districtChosenFromTheListOrOnTheMapReloadsTheBranch() {
        chooseCity()
        app.tap("Доставка")
        assertTrue(app.activity.currentFragment() is LocationListFragment)
        app.tap("Прикубанский")
        app.idle { app.activity.currentFragment() is MenuFragment }

        assertTrue(app.activity.currentFragment() is MenuFragment)
        // Tapping that district in the list saves id 12 and returns to the menu.
        assertEquals(12, LocationPrefs.getSelectedDistrict()?.id)
        waitForText("Пицца")

        app.tap("Доставка")
        screenView().findViewById<View>(R.id.locationListMap).performClick()
        app.idle()
        assertTrue(app.activity.currentFragment() is DeliveryLocationFragment)
        var map: GoogleMap? = null
        screenView().findViewById<NestedMapView>(R.id.geolocationGoogleMap).getMapAsync { map = it }
        // Taps the polygon whose tag is district id 11 and confirms the dialog this raises. The
        // saved district then changes from 12 to 11.
        map!!.tap(map!!.polygons.first { it.tag == 11 })
        tapDialogButton(0)
        app.idle { app.activity.currentFragment() is MenuFragment }

        assertTrue(app.activity.currentFragment() is MenuFragment)
        assertEquals(11, LocationPrefs.getSelectedDistrict()?.id)
        waitForText("Пицца")
    }

    @Test
    fun mapWithoutLocationPermissionDoesNotShowTheUsersPlace() {
        openDistrictMap()
        var map: GoogleMap? = null
        screenView().findViewById<NestedMapView>(R.id.geolocationGoogleMap).getMapAsync { map = it }

        // Without a granted location permission, the map's my-location layer stays off.
        assertFalse(map!!.isMyLocationEnabled)
    }

    @Test
    fun mapScreenCoveredByAnotherAndShownAgainFollowsOnlyItsNewMap() {
        val mapScreen = openDistrictMap()
        // The observer count is taken while the map screen is shown. After the sale screen covers
        // it and back is pressed, the count must be the same. Showing the screen again must
        // therefore add no observers beyond those of the map it replaces.
        val observers = (mapScreen.lifecycle as LifecycleRegistry).observerCount
        getAppComponent().navigateTo(ScreenFactory.saleScreen())
        app.idle()
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.idle()

        // Back returns the same fragment instance, not a new one.
        assertSame(mapScreen, app.activity.currentFragment())
        assertEquals(observers, (mapScreen.lifecycle as LifecycleRegistry).observerCount)
    }

    @Test
    fun pickupPointChosenReloadsTheBranch() {
        chooseCity()
        app.tap("Самовывоз")
        // The first tap switches to pickup mode; the second tap opens the list of pickup points.
        assertTrue(LocationPrefs.isPickupSelected())

        app.tap("Самовывоз")
        assertTrue(app.activity.currentFragment() is PickupAddressFragment)
        tapRow(screenView().findViewById(R.id.pickupAddressesList), 0)
        // 100 ms of looper time lets work delayed after the row tap run before the wait for the
        // menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        app.idle { app.activity.currentFragment() is MenuFragment }

        assertTrue(app.activity.currentFragment() is MenuFragment)
        // The first row of the pickup list is point 21.
        assertEquals(21, LocationPrefs.getSelectedPickupAddress()?.id)
        waitForText("Пицца")
    }

    @Test
    fun cityChangedFromTheMenuToolbarEmptiesTheCart() {
        chooseCity()
        waitForText("Пицца")
        app.tap("Напитки")
        val dishes = screenView().findViewById<RecyclerView>(R.id.menuList)
        (0 until dishes.childCount).map { dishes.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.food_name)?.text.toString() == "Морс клюквенный" }
            .findViewById<View>(R.id.food_add).performClick()
        app.idle()
        assertEquals(1, getAppComponent().cartManager().getTotalCount())

        // Tapping the city name on the menu opens the city list. Picking another city must save it
        // in the prefs and on the server, and must empty the cart.
        app.tap("Краснодар")
        assertTrue(app.activity.currentFragment() is LocationsFragment)
        app.tap("Сочи")
        app.idle { app.activity.currentFragment() is MenuFragment }

        assertTrue(app.activity.currentFragment() is MenuFragment)
        assertTrue("Сочи" in app.texts())
        assertEquals("Сочи", LocationPrefs.getSelectedCity()?.name)
        assertEquals(LocationPrefs.getSelectedCity()?.id, app.server.shop.cities[SettingsPrefs.applicationUUID])
        assertEquals(0, getAppComponent().cartManager().getTotalCount())
    }

    /** Signs in by phone with the app's own requests, as LoginFragment and AuthCodeFragment send them */
    private fun signIn(phone: String) {
        // The same params object goes with each request and gains first the captcha, then the
        // security code. The three calls make the three steps of phone sign-in. The stub server
        // hands out the captcha and the sent code.
        val params = JsonObject().apply {
            add("phone", ApiFactory.buildGson().toJsonTree(com.foodsoul.data.dto.PhoneInfo("1", phone)))
            addProperty("name", "Анна")
        }
        AuthRequest(false, params).load()
        params.addProperty("captcha", app.server.shop.captchaFor(SettingsPrefs.applicationUUID!!))
        AuthRequest(false, params).load()
        params.addProperty("security_code", app.server.shop.codeSentTo(phone)!!)
        AuthRequest(false, params).load()
    }

    /** An order delivered to [address], sent as the checkout sends it: the server keeps the address for the client */
    private fun orderTo(address: Address) {
        // Needs loaded branch data, so chooseCity must run first. The order uses the dish's last
        // parameter.
        val food = BranchDataHolder.getBranchData()!!.getItems(false)!!.first { it.name == "Маргарита" }
        val gson = ApiFactory.buildGson()
        SendOrderRequest(JsonObject().apply {
            add("items", gson.toJsonTree(listOf(CartItem(food, food.parameters!!.last()))))
            addProperty("payment_id", 1)
            addProperty("delivery_method", "COURIER")
            add("address", gson.toJsonTree(address))
        }).load()
    }

    @Test
    fun addressesAreListedChosenAndDeleted() {
        chooseCity()
        signIn("9181234567")
        orderTo(Address(street = "Красная", house = "1", latitude = 45.03, longitude = 38.97))
        orderTo(Address(street = "Северная", house = "5", latitude = 45.07, longitude = 38.97))

        app.openSection(MenuTypeItem.ADDRESSES)
        // Waiting until the second address is shown means the list holds both.
        app.idle { app.texts().contains("Северная, 5") }
        assertTrue(app.activity.currentFragment() is AddressesFragment)
        val list = screenView().findViewById<RecyclerView>(R.id.addressListRecycler)
        assertEquals(2, list.adapter?.itemCount)

        // Row 1 is deleted after confirmation, and only "Красная, 1" is left, so row 1 held the
        // other address.
        tapRow(list, 1, R.id.addressDelete)
        tapDialogButton(0)
        // Waits until the server's list has one entry, reading it with AddressesRequest directly
        // rather than from the screen.
        app.idle { AddressesRequest().load().data?.size == 1 }
        assertEquals(listOf("Красная, 1"), AddressesRequest().load().data?.map { it.addressString })

        // Tapping a row makes it the user's address in UserPrefs.
        tapRow(list, 0)
        assertEquals("Красная, 1", UserPrefs.getAddress()?.addressString)
    }

    @Test
    fun addressFoundByTheGeocoderIsCompletedAndChosen() {
        chooseCity()
        signIn("9181234567")
        app.openSection(MenuTypeItem.ADDRESSES)
        app.idle { app.activity.currentFragment() is AddressesFragment }
        // The first toolbar icon opens the address search.
        screenView().findViewById<ViewGroup>(R.id.toolbarIcons).getChildAt(0).performClick()
        app.idle()

        val search = screenView().findViewById<EditText>(R.id.locationSelectSearch)
        search.setText("северная")
        // The search action sends the query to the geocoder, and the stub answers with two
        // results.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        app.idle { app.texts().contains("ул. Северная, 524") }
        val found = screenView().findViewById<RecyclerView>(R.id.locationSelectList)
        assertEquals(2, found.adapter?.itemCount)
        // Picks the second result. The details screen opens with street and coordinates filled in,
        // and only the apartment is typed by hand.
        tapRow(found, 1)

        assertTrue(app.activity.currentFragment() is AddressDetailsFragment)
        screenView().findViewById<EditText>(R.id.addressDetailsApartment).setText("12")
        app.tap("Сохранить")

        assertTrue(app.activity.currentFragment() is AddressesFragment)
        val address = checkNotNull(UserPrefs.getAddress())
        assertEquals(listOf("ул. Северная, 524", "12"), listOf(address.street, address.apartment))
        assertEquals(45.072, address.latitude!!.toDouble(), 1e-9)
    }

    @Test
    fun addressWithoutCoordinatesGetsAPointInADistrictOnTheMap() {
        chooseCity()
        signIn("9181234567")
        orderTo(Address(street = "Ставропольская", house = "3"))
        app.openSection(MenuTypeItem.ADDRESSES)
        app.idle { app.texts().contains("Ставропольская, 3") }
        tapRow(screenView().findViewById(R.id.addressListRecycler), 0)
        assertTrue(app.activity.currentFragment() is GeoSearchFragment)
        var map: GoogleMap? = null
        screenView().findViewById<NestedMapView>(R.id.geolocationGoogleMap).getMapAsync { map = it }

        // The first point is refused: the search screen stays and a dialog shows, which button 0
        // dismisses. The second point, 45.03, 38.98, is accepted and opens the details.
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(45.0, 38.5), 15f))
        screenView().findViewById<View>(R.id.geoSearchConfirm).performClick()
        app.idle()
        assertTrue(app.activity.currentFragment() is GeoSearchFragment && ShadowDialog.getLatestDialog().isShowing)
        tapDialogButton(0)

        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(45.03, 38.98), 15f))
        screenView().findViewById<View>(R.id.geoSearchConfirm).performClick()
        app.idle()
        assertTrue(app.activity.currentFragment() is AddressDetailsFragment)
        app.tap("Сохранить")

        val address = checkNotNull(UserPrefs.getAddress())
        assertEquals(listOf("Ставропольская", "3"), listOf(address.street, address.house))
        // The address keeps the street and house it was ordered with and takes the map centre as
        // its coordinates.
        assertEquals(listOf(45.03, 38.98), listOf(address.latitude, address.longitude))
    }
}
