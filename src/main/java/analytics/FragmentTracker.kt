/*
 * Turns a fragment into a fixed analytics screen name and reports that the screen opened or
 * closed. It reports through the shared AnalyticsTracker, which passes the name and the fragment's
 * activity on to each registered listener. Both public methods resolve the name first, so a
 * fragment type with no mapping stops the call before any listener is reached.
 */
package analytics

import app.about.AboutFragment
import addresses.AddressDetailsFragment
import app.address.list.AddressesFragment
import app.branch.select.InjectedFragment
import app.candidate.NewCandidateFragment
import app.candidate.VacanciesFragments
import app.candidate.VacancyDetailsFragments
import app.locations.LocationListFragment
import app.locations.LocationsFragment
import app.login.AuthCodeFragment
import app.login.LoginFragment
import app.menu.modifiers.FoodModifiersFragment
import app.menu.ui.MenuFragment
import app.pickup.DeliveryLocationFragment
import app.pickup.PickupAddressFragment
import developer.DeveloperSettingsFragment
import reviews.ReviewsFragment
import geosearch.GeoSearchFragment
import aboutapp.AboutAppFragment
import orders.OrderDetailsFragments
import orders.OrderHistoryFragments
import additional.AdditionalFragment
import personalinfo.PersonalInfoFragment
import presentation.notifications.NotificationsFragment
import sales.SalesFragment
import basket.BasketFragment
import locationselect.LocationSelectFragment
import bonuses.BonusesFragment
import profile.ClientCardFragment
import profile.UserFragment
import payment.WebPaymentFragment
import chat.ChatFragments

object FragmentTracker {

    /**
     * Maps by runtime type, and the first matching branch wins, so if one listed fragment class
     * ever extends another, the more specific class must come earlier. Any type that is not listed
     * throws IllegalArgumentException naming its class, so every fragment passed to the track
     * methods needs a branch here.
     */
    private fun resolveScreenName(fragment: InjectedFragment): String {
        val result = when (fragment) {
            is AboutFragment -> "About"
            is BasketFragment -> "Basket"
            is SalesFragment -> "Sales"
            is OrderHistoryFragments -> "HistoryOrder"
            is OrderDetailsFragments -> "HistoryOrderDetails"
            is ReviewsFragment -> "FeedBack"
            is NotificationsFragment -> "Notifications"
            is ChatFragments -> "Support Chat"
            is MenuFragment -> "Menu"
            is UserFragment -> "Profile"
            is AdditionalFragment -> "Additional"
            is VacanciesFragments -> "Vacations"
            is DeveloperSettingsFragment -> "Nothing"
            is FoodModifiersFragment -> "Modifiers"
            is VacancyDetailsFragments -> "Vacancy Details"
            is NewCandidateFragment -> "New Candidate"
            is LoginFragment -> "Login"
            is AuthCodeFragment -> "Login Code"
            is AddressesFragment -> "Addresses List"
            is AddressDetailsFragment -> "Address Details List"
            is PersonalInfoFragment -> "Process Order"
            is PickupAddressFragment -> "Pickup Addresses"
            is BonusesFragment -> "User Bonuses"
            is WebPaymentFragment -> "Web Payment"
            is LocationListFragment -> "Location List Select"
            is LocationSelectFragment -> "Search Location"
            is AboutAppFragment -> "About App"
            is GeoSearchFragment -> "Geo Search"
            is LocationsFragment -> "Locations Select"
            is DeliveryLocationFragment -> "Pickup Map Addresses"
            is ClientCardFragment -> "User Card Fragment"
            else -> throw IllegalArgumentException("Not support this ${fragment::class.java.simpleName} in analytics!")
        }
        return result;
    }

    /**
     * The name is resolved before the tracker is fetched, so an unsupported fragment throws
     * without creating or touching AnalyticsTracker.
     */
    fun trackFragmentOpened(fragment: InjectedFragment) {
        val screenName = resolveScreenName(fragment)
        AnalyticsTracker.getInstance().screenOpened(screenName, fragment.requireActivity())
    }

    /**
     * Resolves the name the same way as trackFragmentOpened, so the open and close events for one
     * fragment carry the same screen name.
     */
    fun trackFragmentClosed(fragment: InjectedFragment) {
        val screenName = resolveScreenName(fragment)
        AnalyticsTracker.getInstance().screenClosed(screenName, fragment.requireActivity())
    }

}
