/*
 * Dagger component with singleton scope, built from AppModule. It exposes the Router, DataSource,
 * CartManager and OfferApplier, and declares an inject method for each fragment whose fields must
 * be filled. Its default methods are shortcuts onto router(), so a screen can navigate through the
 * component without holding a router itself.
 */
package di


import addresses.AddressDetailsFragment
import app.candidate.NewCandidateFragment
import app.datasource.DataSource
import app.navigation.base.Router
import app.navigation.base.Screen
import app.core.CartManager
import app.menu.modifiers.FoodModifiersFragment
import app.menu.ui.MenuFragment
import app.offers.OfferApplier
import basket.BasketFragment
import dagger.Component
import javax.inject.Singleton
import profile.ClientCardFragment

/**
 * Граф зависимостей приложения; через него же экраны обращаются к маршрутизатору
 */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    /**
     * AppModule provides this as a singleton, so every shortcut below acts on the same Router.
     */
    fun router(): Router

    fun dataSource(): DataSource

    fun exit() = router().exit()

    /**
     * clearContainer defaults to true. The address screens pass false explicitly after calling
     * exit.
     */
    fun navigateTo(screen: Screen, clearContainer: Boolean = true) = router().navigateTo(screen, clearContainer)

    fun newRootScreen(screen: Screen) = router().newRootScreen(screen)

    fun inject(fragment: AddressDetailsFragment)

    fun inject(fragment: NewCandidateFragment)
    fun inject(fragment: ClientCardFragment)
    fun cartManager(): CartManager
    fun offerApplier(): OfferApplier
    fun inject(fragment: MenuFragment)
    fun inject(fragment: FoodModifiersFragment)
    fun inject(fragment: BasketFragment)
    fun inject(fragment: app.about.AboutFragment)
    fun inject(fragment: app.address.list.AddressesFragment)
    fun inject(fragment: app.candidate.VacanciesFragments)
    fun inject(fragment: app.candidate.VacancyDetailsFragments)
    fun inject(fragment: app.locations.LocationListFragment)
    fun inject(fragment: app.locations.LocationsFragment)
    fun inject(fragment: app.login.AuthCodeFragment)
    fun inject(fragment: app.login.LoginFragment)
    fun inject(fragment: app.pickup.DeliveryLocationFragment)
    fun inject(fragment: app.pickup.PickupAddressFragment)
    fun inject(fragment: bonuses.BonusesFragment)
    fun inject(fragment: chat.ChatFragments)
    fun inject(fragment: geosearch.GeoSearchFragment)
    fun inject(fragment: locationselect.LocationSelectFragment)
    fun inject(fragment: orders.OrderDetailsFragments)
    fun inject(fragment: orders.OrderHistoryFragments)
    fun inject(fragment: payment.WebPaymentFragment)
    fun inject(fragment: personalinfo.PersonalInfoFragment)
    fun inject(fragment: presentation.notifications.NotificationsFragment)
    fun inject(fragment: profile.UserFragment)
    fun inject(fragment: reviews.ReviewsFragment)
    fun inject(fragment: sales.SalesFragment)
    fun inject(fragment: aboutapp.AboutAppFragment)
    fun inject(fragment: additional.AdditionalFragment)
    /**
     * Replaces the whole stack with the menu screen by calling newRootScreen.
     */
    fun openMenu() = router().newRootScreen(app.navigation.ScreenFactory.menuScreen())


}
