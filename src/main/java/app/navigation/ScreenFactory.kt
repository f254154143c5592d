/*
 * Builds navigation Screen values, each pairing a string identifier with a function that creates
 * the matching fragment. Every public method starts the identifier from a ScreenTag key. For
 * screens that take arguments it appends "_" plus the string forms of some of them, so screens of
 * one kind opened with different data usually get different identifiers. The factory is either a
 * reference to a private builder or a lambda that captures the arguments. No fragment is created
 * until the Screen's factory is invoked with a FragmentFactory, and each builder then delegates to
 * the fragment class's own creation method.
 */
package app.navigation

import chat.ChatFragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

import app.candidate.NewCandidateFragment
import app.candidate.VacanciesFragments
import app.candidate.VacancyDetailsFragments

import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.payment.D3S
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.UrlBack
import com.foodsoul.data.dto.vacancies.ClientCardType

import orders.OrderHistoryFragments
import orders.OrderDetailsFragments

import presentation.notifications.NotificationsFragment
import app.about.AboutFragment
import app.pickup.PickupAddressFragment
import app.pickup.DeliveryLocationFragment
import aboutapp.AboutAppFragment
import personalinfo.PersonalInfoFragment
import additional.AdditionalFragment
import profile.UserFragment
import profile.ClientCardFragment
import addresses.AddressDetailsFragment
import app.address.list.AddressesFragment
import reviews.ReviewsFragment
import sales.SalesFragment
import app.login.AuthCodeFragment
import app.login.LoginFragment
import auth.AuthStep
import locationselect.LocationSelectFragment
import basket.BasketFragment
import bonuses.BonusesFragment
import payment.WebPaymentFragment
import developer.DeveloperSettingsFragment
import geosearch.GeoSearchFragment
import geosearch.GeoSearchStartType
import app.locations.LocationsFragment
import app.locations.LocationListFragment
import app.menu.ui.MenuFragment
import app.menu.modifiers.FoodModifiersFragment

import java.util.ArrayList

import app.navigation.base.Screen

/**
 * Единая фабрика экранов
 */
object ScreenFactory {

    /**
     * Список тегов экранов
     * Ключ тега входит в идентификатор Screen
     */
    enum class ScreenTag(val key: String) {
        /**
         * Keys are the prefixes of Screen identifiers, and several differ from the enum names:
         * CLIENT_CARD maps to "UserCardFragment" and REVIEWS to "FeedBackListFragment". Search by
         * the key string, not the constant name, when tracing an identifier back to its tag.
         */
        LOCATION("LocationFragment"),
        LOCATION_SELECT("LocationListFragment"),
        SEARCH_LOCATION("SearchLocationFragment"),
        USER("UserFragment"),
        LOGIN("LoginFragment"),
        AUTH_CODE("AuthCodeFragment"),
        BONUSES("BonusesFragment"),
        CLIENT_CARD("UserCardFragment"),
        ADDRESSES_LIST("AddressesList"),
        ADDRESS_DETAILS("AddressDetails"),
        PICK_UP("PickupAddress"),
        PICK_UP_MAP("PickupAddressMap"),
        GEOLOCATION("Geolocation"),
        PROCESS_ORDER("ProcessOrder"),
        WEB_PAYMENT("WebPayment"),
        MENU("MenuFragment"),
        MODIFIERS("ModifiersFragment"),
        SALE("SalesFragment"),
        REVIEWS("FeedBackListFragment"),
        NOTIFICATION("NotificationListFragment"),
        ORDER_HISTORY("HistoryListFragment"),
        ORDER_HISTORY_DETAILS("HistoryOrderDetailsFragment"),
        CHAT("ChatMainFragment"),
        BASKET("BasketFragment"),
        ABOUT("AboutFragment"),
        ADDITIONAL("AdditionalFragment"),
        VACANCIES("VacanciesFragment"),
        VACANCY_DETAILS("VacancyDetailsFragment"),
        NEW_CANDIDATE("NewCandidateFragment"),
        DEVELOPER_SETTINGS("DeveloperSettingsFragment"),
        GEO_SEARCH("GeoSearchFragment"),
        ABOUT_APP("AboutAppFragment")
    }

    /**
     * Screens without arguments use the bare key as identifier, so every call returns a Screen
     * with the same identifier. A function reference works here because notificationFragment takes
     * just the FragmentFactory, the same single argument the lambda-based screens receive.
     */
    fun notificationScreen(): Screen = Screen(
        identifier = ScreenTag.NOTIFICATION.key,
        factory = ::notificationFragment
    )

    /**
     * The result comes solely from NotificationsFragment.create(). The FragmentFactory argument
     * plays no part in it, and the same holds for every private builder in this object.
     */
    private fun notificationFragment(factory: FragmentFactory): Fragment =
        NotificationsFragment.create()

    fun orderHistoryScreen(): Screen = Screen(
        identifier = ScreenTag.ORDER_HISTORY.key,
        factory = ::orderHistoryFragment
    )

    private fun orderHistoryFragment(factory: FragmentFactory): Fragment =
        OrderHistoryFragments.newInstance()

    /**
     * The identifier is the key, an underscore and the order id, e.g.
     * "HistoryOrderDetailsFragment_42" for id "42". The lambda captures orderId, so the fragment
     * is built later with that same value.
     */
    fun orderHistoryDetailsScreen(orderId: String): Screen = Screen(
        identifier = ScreenTag.ORDER_HISTORY_DETAILS.key + "_" + orderId,
        factory = { factory -> orderDetailsFragment(orderId, factory) }
    )

    private fun orderDetailsFragment(orderId: String, factory: FragmentFactory): Fragment =
        OrderDetailsFragments.newInstance(orderId)

    /**
     * Reuses the ORDER_HISTORY key with a "_pay_order_" infix, so order "42" yields
     * "HistoryListFragment_pay_order_42". That differs from the plain history identifier
     * "HistoryListFragment". The payment object reaches the fragment but is not part of the
     * identifier.
     */
    fun payOrderScreen(orderId: String, payment: Payment): Screen = Screen(
        identifier = ScreenTag.ORDER_HISTORY.key + "_pay_order_" + orderId,
        factory = { factory -> payOrderFragment(orderId, payment, factory) }
    )

    /**
     * Uses the history fragment's pay-specific creation method, not the newInstance used by
     * orderHistoryFragment.
     */
    private fun payOrderFragment(orderId: String, payment: Payment, factory: FragmentFactory): Fragment =
        OrderHistoryFragments.newPayInstance(orderId, payment)

    fun aboutScreen(): Screen = Screen(
        identifier = ScreenTag.ABOUT.key,
        factory = ::aboutFragment
    )

    private fun aboutFragment(factory: FragmentFactory): Fragment =
        AboutFragment.newInstance()

    fun pickUpScreen(): Screen = Screen(
        identifier = ScreenTag.PICK_UP.key,
        factory = ::pickUpFragment
    )

    private fun pickUpFragment(factory: FragmentFactory): Fragment =
        PickupAddressFragment.create()

    fun aboutAppScreen(): Screen = Screen(
        identifier = ScreenTag.ABOUT_APP.key,
        factory = ::aboutAppFragment
    )

    private fun aboutAppFragment(factory: FragmentFactory): Fragment =
        AboutAppFragment.newInstance()

    /**
     * The price is appended through Double's string form, so 1250.0 gives "ProcessOrder_1250.0".
     * Two calls with equal prices therefore produce equal identifiers.
     */
    fun processOrderScreen(orderPrice: Double): Screen = Screen(
        identifier = ScreenTag.PROCESS_ORDER.key + "_" + orderPrice,
        factory = { factory -> processOrderFragment(orderPrice, factory) }
    )

    private fun processOrderFragment(orderPrice: Double, factory: FragmentFactory): Fragment =
        PersonalInfoFragment.newInstance(orderPrice)

    fun additionalScreen(): Screen = Screen(
        identifier = ScreenTag.ADDITIONAL.key,
        factory = ::additionalFragment
    )

    private fun additionalFragment(factory: FragmentFactory): Fragment =
        AdditionalFragment.newInstance()

    fun userScreen(): Screen = Screen(
        identifier = ScreenTag.USER.key,
        factory = ::userFragment
    )

    private fun userFragment(factory: FragmentFactory): Fragment =
        UserFragment.newInstance()

    /**
     * Both arguments are nullable and are concatenated as strings, with a null rendered as the
     * text "null". So addressDetailsScreen(null, null) yields "AddressDetails_null_null". How two
     * addresses differ in the identifier depends entirely on Address.toString.
     */
    fun addressDetailsScreen(address: Address?, returnMenuTypeItem: ReturnMenuTypeItem?): Screen = Screen(
        identifier = ScreenTag.ADDRESS_DETAILS.key + "_" + address + "_" + returnMenuTypeItem,
        factory = { factory -> addressDetailsFragment(address, returnMenuTypeItem, factory) }
    )

    private fun addressDetailsFragment(address: Address?, returnMenuTypeItem: ReturnMenuTypeItem?, factory: FragmentFactory): Fragment =
        AddressDetailsFragment.newInstance(address, returnMenuTypeItem)

    fun reviewsScreen(): Screen = Screen(
        identifier = ScreenTag.REVIEWS.key,
        factory = ::reviewsFragment
    )

    private fun reviewsFragment(factory: FragmentFactory): Fragment =
        ReviewsFragment.newInstance()

    /**
     * With the default null argument the identifier is "AddressesList_null", and that same null is
     * forwarded to AddressesFragment.
     */
    fun addressesListScreen(returnMenuTypeItem: ReturnMenuTypeItem? = null): Screen = Screen(
        identifier = ScreenTag.ADDRESSES_LIST.key + "_" + returnMenuTypeItem,
        factory = { factory -> addressesListFragment(returnMenuTypeItem, factory) }
    )

    private fun addressesListFragment(returnMenuTypeItem: ReturnMenuTypeItem?, factory: FragmentFactory): Fragment =
        AddressesFragment.newInstance(returnMenuTypeItem)

    fun saleScreen(): Screen = Screen(
        identifier = ScreenTag.SALE.key,
        factory = ::saleFragment
    )

    private fun saleFragment(factory: FragmentFactory): Fragment =
        SalesFragment.newInstance()

    /**
     * Only authDto, its current method and whereReturn shape the identifier. fieldsError, state
     * and isCaptchaEnabled go to the fragment alone, so calls differing only in those produce the
     * same identifier. The safe call renders a missing methods object as "null" instead of
     * throwing.
     */
    fun authCodeScreen(authDto: AuthDto, fieldsError: FieldError?, state: AuthStep, isCaptchaEnabled: Boolean, whereReturn: MenuTypeItem?): Screen = Screen(
        identifier = ScreenTag.AUTH_CODE.key + "_" + authDto + "_" + authDto.methods?.current + "_" + whereReturn,
        factory = { factory -> authCodeFragment(authDto, fieldsError, state, isCaptchaEnabled, whereReturn, factory) }
    )

    private fun authCodeFragment(
        authDto: AuthDto,
        fieldsError: FieldError?,
        state: AuthStep,
        isCaptchaEnabled: Boolean,
        whereReturn: MenuTypeItem?,
        factory: FragmentFactory
    ): Fragment =
        AuthCodeFragment.newInstance(authDto, fieldsError, state, isCaptchaEnabled, whereReturn)

    /**
     * Shares the LOCATION_SELECT key with locationListScreen, so only the suffix tells these two
     * screens apart.
     */
    fun locationSelectScreen(returnMenuTypeItem: ReturnMenuTypeItem?): Screen = Screen(
        identifier = ScreenTag.LOCATION_SELECT.key + "_" + returnMenuTypeItem,
        factory = { factory -> locationSelectFragment(returnMenuTypeItem, factory) }
    )

    private fun locationSelectFragment(returnMenuTypeItem: ReturnMenuTypeItem?, factory: FragmentFactory): Fragment =
        LocationSelectFragment.newInstance(returnMenuTypeItem)

    fun basketScreen(): Screen = Screen(
        identifier = ScreenTag.BASKET.key,
        factory = ::basketFragment
    )

    private fun basketFragment(factory: FragmentFactory): Fragment =
        BasketFragment.newInstance()

    fun vacanciesScreen(): Screen = Screen(
        identifier = ScreenTag.VACANCIES.key,
        factory = ::vacanciesFragment
    )

    private fun vacanciesFragment(factory: FragmentFactory): Fragment =
        VacanciesFragments.newInstance()

    fun bonusesScreen(): Screen = Screen(
        identifier = ScreenTag.BONUSES.key,
        factory = ::bonusesFragment
    )

    private fun bonusesFragment(factory: FragmentFactory): Fragment =
        BonusesFragment.newInstance()

    /**
     * Same suffix scheme as the order details screen: vacancy id "7" gives
     * "VacancyDetailsFragment_7".
     */
    fun vacancyDetailsScreen(vacancyId: String): Screen = Screen(
        identifier = ScreenTag.VACANCY_DETAILS.key + "_" + vacancyId,
        factory = { factory -> vacancyDetailsFragment(vacancyId, factory) }
    )

    private fun vacancyDetailsFragment(vacancyId: String, factory: FragmentFactory): Fragment =
        VacancyDetailsFragments.newInstance(vacancyId)

    /**
     * Both flags default to false, giving "PickupAddressMap_false_false". Each of the four flag
     * combinations yields its own identifier.
     */
    fun pickUpMapScreen(showPickups: Boolean = false, showDistricts: Boolean = false): Screen = Screen(
        identifier = ScreenTag.PICK_UP_MAP.key + "_" + showPickups + "_" + showDistricts,
        factory = { factory -> pickUpMapFragment(showPickups, showDistricts, factory) }
    )

    private fun pickUpMapFragment(showPickups: Boolean, showDistricts: Boolean, factory: FragmentFactory): Fragment =
        DeliveryLocationFragment.create(showPickups, showDistricts)

    /**
     * Both web payment screens share the WEB_PAYMENT key. This one appends only the D3S object's
     * string form, while the URL variant below appends the order id and the return URL.
     */
    fun webPaymentScreen(d3s: D3S): Screen = Screen(
        identifier = ScreenTag.WEB_PAYMENT.key + "_" + d3s,
        factory = { factory -> webPaymentFragment(d3s, factory) }
    )

    private fun webPaymentFragment(d3s: D3S, factory: FragmentFactory): Fragment =
        WebPaymentFragment.newD3sInstance(d3s)

    fun webPaymentUrlScreen(orderId: String, urlBack: UrlBack): Screen = Screen(
        identifier = ScreenTag.WEB_PAYMENT.key + "_" + orderId + "_" + urlBack,
        factory = { factory -> webPaymentUrlFragment(orderId, urlBack, factory) }
    )

    private fun webPaymentUrlFragment(orderId: String, urlBack: UrlBack, factory: FragmentFactory): Fragment =
        WebPaymentFragment.newInstance(orderId, urlBack)

    fun chatScreen(): Screen = Screen(
        identifier = ScreenTag.CHAT.key,
        factory = ::chatFragment
    )

    private fun chatFragment(factory: FragmentFactory): Fragment =
        ChatFragments.newInstance()

    /**
     * The identifier is the bare CLIENT_CARD key. Every client card screen therefore gets
     * "UserCardFragment" whatever code and type are passed; those arguments reach only the
     * fragment.
     */
    fun clientCardScreen(code: String?, type: ClientCardType): Screen = Screen(
        identifier = ScreenTag.CLIENT_CARD.key,
        factory = { factory -> clientCardFragment(code, type, factory) }
    )

    private fun clientCardFragment(code: String?, type: ClientCardType, factory: FragmentFactory): Fragment =
        ClientCardFragment.newInstance(code, type)

    fun developerSettingsScreen(): Screen = Screen(
        identifier = ScreenTag.DEVELOPER_SETTINGS.key,
        factory = ::developerSettingsFragment
    )

    private fun developerSettingsFragment(factory: FragmentFactory): Fragment =
        DeveloperSettingsFragment.newInstance()

    /**
     * Only returnMenuTypeItem is appended to the identifier; startPoint, startType and address go
     * to the fragment alone. Because address has a default but the last parameter does not, a
     * caller omitting address must pass returnMenuTypeItem by name.
     */
    fun geoSearchScreen(
        startPoint: GeoCoordinates?,
        startType: GeoSearchStartType,
        address: Address? = null,
        returnMenuTypeItem: ReturnMenuTypeItem?
    ): Screen = Screen(
        identifier = ScreenTag.GEO_SEARCH.key + "_" + returnMenuTypeItem,
        factory = { factory -> geoSearchFragment(startPoint, startType, address, returnMenuTypeItem, factory) }
    )

    private fun geoSearchFragment(
        startPoint: GeoCoordinates?,
        startType: GeoSearchStartType,
        address: Address?,
        returnMenuTypeItem: ReturnMenuTypeItem?,
        factory: FragmentFactory
    ): Fragment =
        GeoSearchFragment.newInstance(startPoint, startType, address, returnMenuTypeItem)

    /**
     * The default MENU item is appended through its string form. Thus locationScreen() and
     * locationScreen(MenuTypeItem.MENU) produce the same identifier.
     */
    fun locationScreen(menuTypeItem: MenuTypeItem = MenuTypeItem.MENU): Screen = Screen(
        identifier = ScreenTag.LOCATION.key + "_" + menuTypeItem,
        factory = { factory -> locationFragment(menuTypeItem, factory) }
    )

    private fun locationFragment(menuTypeItem: MenuTypeItem, factory: FragmentFactory): Fragment =
        LocationsFragment.newInstance(menuTypeItem)

    /**
     * Title, requestKey and both flags form the suffix, but the items list does not. For example,
     * "City", "req", true, false gives "LocationListFragment_City_req_true_false".
     */
    fun locationListScreen(
        title: String,
        items: ArrayList<LocationModel>?,
        requestKey: String,
        updateDistrict: Boolean,
        showMap: Boolean,
    ): Screen = Screen(
        identifier = ScreenTag.LOCATION_SELECT.key + "_" + title + "_" + requestKey + "_" + updateDistrict + "_" + showMap,
        factory = { factory -> locationListFragment(title, items, requestKey, updateDistrict, showMap, factory) }
    )

    private fun locationListFragment(
        title: String,
        items: ArrayList<LocationModel>?,
        requestKey: String,
        updateDistrict: Boolean,
        showMap: Boolean,
        factory: FragmentFactory
    ): Fragment =
        LocationListFragment.newInstance(title, items, requestKey, updateDistrict, showMap)

    /**
     * Called without arguments, this yields "LoginFragment_null" and passes a null return target
     * to LoginFragment.
     */
    fun loginScreen(whereReturn: MenuTypeItem? = null): Screen = Screen(
        identifier = ScreenTag.LOGIN.key + "_" + whereReturn,
        factory = { factory -> loginFragment(whereReturn, factory) }
    )

    private fun loginFragment(whereReturn: MenuTypeItem?, factory: FragmentFactory): Fragment =
        LoginFragment.newInstance(whereReturn)

    fun menuScreen(): Screen = Screen(
        identifier = ScreenTag.MENU.key,
        factory = ::menuFragment
    )

    /**
     * Reads MenuFragment's instance property instead of calling a creation method. Each invocation
     * of this factory returns whatever that property yields at the time.
     */
    private fun menuFragment(factory: FragmentFactory): Fragment =
        MenuFragment.instance

    /**
     * The cart-item and food variants share the MODIFIERS key and differ only by the appended
     * object's string form. They also call different FoodModifiersFragment creation methods.
     */
    fun modifiersCartScreen(cartItem: CartItem): Screen = Screen(
        identifier = ScreenTag.MODIFIERS.key + "_" + cartItem,
        factory = { factory -> modifiersCartFragment(cartItem, factory) }
    )

    private fun modifiersCartFragment(cartItem: CartItem, factory: FragmentFactory): Fragment =
        FoodModifiersFragment.newInstanceForCartItem(cartItem)

    fun modifiersFoodScreen(food: Food): Screen = Screen(
        identifier = ScreenTag.MODIFIERS.key + "_" + food,
        factory = { factory -> modifiersFoodFragment(food, factory) }
    )

    private fun modifiersFoodFragment(food: Food, factory: FragmentFactory): Fragment =
        FoodModifiersFragment.newInstance(food)

    /**
     * Uses the NEW_CANDIDATE key with the vacancy id as suffix: id "7" gives
     * "NewCandidateFragment_7". Its key differs from the one in vacancyDetailsScreen, so the same
     * id yields distinct identifiers for the two screens.
     */
    fun newCandidateScreen(vacancyId: String): Screen = Screen(
        identifier = ScreenTag.NEW_CANDIDATE.key + "_" + vacancyId,
        factory = { factory -> newCandidateFragment(vacancyId, factory) }
    )

    private fun newCandidateFragment(vacancyId: String, factory: FragmentFactory): Fragment =
        NewCandidateFragment.newInstance(vacancyId)
}
