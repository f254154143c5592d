// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), the crash-reporting
// service: only the members the app calls; reports go to the log instead of the service.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "non-fatal", throwable)
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
