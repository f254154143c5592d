/*
 * Thin wrapper that sends caught exceptions and breadcrumb log lines to Firebase Crashlytics.
 */
package com.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsManager {

    fun logThrowable(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    fun logMessage(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }
}
