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
import app.offers2.PayUseCase
import com.foodsoul.domain.App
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

    @Provides
    @Singleton
    fun provideRequestManager(): RequestManager = RequestManager(StoreImpl(App.getInstance()), AuthorizeService())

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

    @Provides
    @Singleton
    fun provideFavoriteStore(): FavoriteStore =
        FavoritesManager(context, RequestManager(StoreImpl(App.getInstance()), AuthorizeService()), FavoriteItemsRequest())

    // Отмена запросов вакансий сбрасывает все запросы своего RequestManager, поэтому он свой
    @Provides
    @Singleton
    fun provideVacancyRepository(): VacancyRepository =
        VacancyRepositoryImpl(RequestManager(StoreImpl(App.getInstance()), AuthorizeService()))
}
