package com.foodsoul.domain

import android.app.Application
import android.content.Context
import di.AppComponent
import di.AppModule
import di.DaggerAppComponent

class App : Application() {

    private lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        instance = this
        component = DaggerAppComponent.builder().appModule(AppModule(this)).build()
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
