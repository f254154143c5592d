/*
 * Dagger module that builds the app's shared objects from the application Context. Most providers
 * are @Singleton, but PayUseCase is not, so each request gets a new instance. The DataSource
 * receives the shared RequestManager, while OfferChecker, the favourites store and the vacancy
 * repository each build a RequestManager of their own. The single CartManager reaches
 * OfferApplier, BranchDataLoader and OrderManager through Dagger parameters.
 */
package di

import android.content.Context
import app.authorize.AuthorizeService
import app.command.FavoriteItemsRequest
import app.datasource.DataSource
import app.datasource.DataSourceImpl
import app.storage.StoreImpl
import app.navigation.base.Router
import app.offers.OfferChecker
import app.vacancy.VacancyRepository
import app.vacancy.VacancyRepositoryImpl
import app.order.PayUseCase
import com.foodsoul.domain.App
import app.core.CartManager
import app.offers.OfferApplier
import app.offers.OrderManager
import app.branch.BranchDataLoader
import dagger.Module
import dagger.Provides
import favorites.FavoriteStore
import favorites.FavoritesManager
import network.RequestManager
import javax.inject.Singleton

@Module
class AppModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideContext(): Context = context

    @Provides
    @Singleton
    fun provideRouter(): Router = Router()

    /**
     * The shared RequestManager. Its store is built from App.getInstance() rather than from the
     * module context.
     */
    @Provides
    @Singleton
    fun provideRequestManager(): RequestManager = RequestManager(StoreImpl(App.getInstance()), AuthorizeService())

    /**
     * Receives the singleton RequestManager above, unlike the providers below that build their
     * own.
     */
    @Provides
    @Singleton
    fun provideDataSource(requestManager: RequestManager): DataSource = DataSourceImpl(requestManager)

    // Проверка акций и избранное сбрасывают свои запросы, поэтому у каждого свой RequestManager
    @Provides
    @Singleton
    fun provideOfferChecker(): OfferChecker = OfferChecker(RequestManager(StoreImpl(App.getInstance()), AuthorizeService()))

    // Диалоги отправки заказа привязаны к своему экрану, поэтому у каждого экрана свой
    @Provides
    fun providePayUseCase(): PayUseCase = PayUseCase()

    /**
     * The favourites store gets the module context, a separate RequestManager and a fresh
     * FavoriteItemsRequest.
     */
    @Provides
    @Singleton
    fun provideFavoriteStore(): FavoriteStore =
        FavoritesManager(context, RequestManager(StoreImpl(App.getInstance()), AuthorizeService()), FavoriteItemsRequest())

    // Отмена запросов вакансий сбрасывает все запросы своего RequestManager, поэтому он свой
    @Provides
    @Singleton
    fun provideVacancyRepository(): VacancyRepository =
        VacancyRepositoryImpl(RequestManager(StoreImpl(App.getInstance()), AuthorizeService()))

    @Provides
    @Singleton
    fun provideCartManager(): CartManager = CartManager()

    /**
     * Dagger passes in the singleton CartManager and OfferChecker, so offers are applied to the
     * same cart that the other consumers use.
     */
    @Provides
    @Singleton
    fun provideOfferApplier(cartManager: CartManager, offerChecker: OfferChecker): OfferApplier =
        OfferApplier(context, cartManager, offerChecker)

    /**
     * All four dependencies are singletons from this module.
     */
    @Provides
    @Singleton
    fun provideBranchDataLoader(
        dataSource: DataSource,
        offerApplier: OfferApplier,
        cartManager: CartManager,
        favoriteStore: FavoriteStore
    ): BranchDataLoader = BranchDataLoader(dataSource, offerApplier, cartManager, favoriteStore)

    @Provides
    @Singleton
    fun provideOrderManager(cartManager: CartManager): OrderManager = OrderManager(cartManager)
}
