// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): only the members the app calls;
// what it is sent goes to the log under the tag "FirebaseAnalytics" instead of the service.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "event $name $params")
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.i(TAG, "screen $screenName")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
