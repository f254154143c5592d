// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics): only the members the app calls;
// what it is sent goes to the log under the tag "GoogleAnalytics" instead of the service.
package com.google.android.gms.analytics

import android.app.Activity
import android.content.Context
import android.util.Log

class GoogleAnalytics private constructor() {

    fun reportActivityStart(activity: Activity) {
        Log.i(TAG, "activity start ${activity.javaClass.simpleName}")
    }

    fun reportActivityStop(activity: Activity) {
        Log.i(TAG, "activity stop ${activity.javaClass.simpleName}")
    }

    companion object {
        private const val TAG = "GoogleAnalytics"
        private val instance = GoogleAnalytics()

        @JvmStatic
        fun getInstance(context: Context): GoogleAnalytics = instance
    }
}
