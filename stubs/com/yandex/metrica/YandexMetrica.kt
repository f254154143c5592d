// Stand-in for Yandex AppMetrica (com.yandex.android:mobmetricalib): only the members the app calls;
// what it is sent goes to the log under the tag "AppMetrica" instead of the service.
package com.yandex.metrica

import android.app.Activity
import android.content.Context
import android.util.Log

object YandexMetrica {
    private const val TAG = "AppMetrica"

    @JvmStatic
    fun activate(context: Context) {
        Log.i(TAG, "activate")
    }

    @JvmStatic
    fun reportEvent(name: String, attributes: Map<String, Any>?) {
        Log.i(TAG, "event $name $attributes")
    }

    @JvmStatic
    fun resumeSession(activity: Activity) {
        Log.i(TAG, "resume session")
    }

    @JvmStatic
    fun pauseSession(activity: Activity) {
        Log.i(TAG, "pause session")
    }
}
