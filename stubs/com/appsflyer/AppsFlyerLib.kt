// Stand-in for AppsFlyer (com.appsflyer:af-android-sdk): only the members the app calls;
// what it is sent goes to the log under the tag "AppsFlyer" instead of the service.
package com.appsflyer

import android.content.Context
import android.util.Log

class AppsFlyerLib private constructor() {

    fun start(context: Context) {
        Log.i(TAG, "start")
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        Log.i(TAG, "event $eventName $eventValues")
    }

    companion object {
        private const val TAG = "AppsFlyer"
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
