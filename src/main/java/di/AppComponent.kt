package di


import addresses.AddressDetailsFragment
import app.candidate.NewCandidateFragment
import app.datasource.DataSource
import app.navigation.base.Router
import app.navigation.base.Screen
import dagger.Component
import javax.inject.Singleton
import profile.ClientCardFragment

/**
 * Граф зависимостей приложения; через него же экраны обращаются к маршрутизатору
 */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun router(): Router

    fun dataSource(): DataSource

    fun exit() = router().exit()

    fun navigateTo(screen: Screen, clearContainer: Boolean = true) = router().navigateTo(screen, clearContainer)

    fun newRootScreen(screen: Screen) = router().newRootScreen(screen)

    fun inject(fragment: AddressDetailsFragment)

    fun inject(fragment: NewCandidateFragment)
    fun inject(fragment: ClientCardFragment)


}
