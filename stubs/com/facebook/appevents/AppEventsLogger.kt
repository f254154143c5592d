// Stand-in for Facebook App Events (com.facebook.android:facebook-core): only the members the app calls;
// what it is sent goes to the log under the tag "FacebookAppEvents" instead of the service.
package com.facebook.appevents

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

class AppEventsLogger private constructor() {

    fun logEvent(eventName: String, parameters: Bundle?) {
        Log.i(TAG, "event $eventName $parameters")
    }

    companion object {
        private const val TAG = "FacebookAppEvents"

        @JvmStatic
        fun activateApp(application: Application) {
            Log.i(TAG, "activate")
        }

        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
