/*
 * Application class that, in onCreate, stores itself for static access, installs the crash handler
 * and builds the Dagger component. It then runs app initialisation and analytics setup.
 */
package com.foodsoul.domain

import analytics.AnalyticsTracker
import android.app.Application
import android.content.Context
import app.core.CrashHandler
import app.init.AppInitializer
import di.AppComponent
import di.AppModule
import di.DaggerAppComponent

class App : Application() {

    private lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        // Set first so that getInstance and context work during the steps below; before this,
        // reading them throws UninitializedPropertyAccessException.
        instance = this
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        component = DaggerAppComponent.builder().appModule(AppModule(this)).build()
        AppInitializer.start(this)
        AnalyticsTracker.getInstance().initialize(this)
    }

    fun getComponent(): AppComponent = component

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance

        val context: Context
            get() = instance.applicationContext
    }
}
