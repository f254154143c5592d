package di

import android.content.Context
import app.authorize.AuthorizeService
import app.datasource.DataSource
import app.datasource.DataSourceImpl
import app.storage.StoreImpl
import app.navigation.base.Router
import com.foodsoul.domain.App
import dagger.Module
import dagger.Provides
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
}
