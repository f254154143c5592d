/*
 * Records policy acceptance as a boolean in a private SharedPreferences file named after the app
 * package. The file opens lazily on first access, and acceptPolicy only writes true.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.config.lazyProperty
import com.foodsoul.domain.App

object PolicyPrefs {
    private val sharedPreferences: SharedPreferences by lazyProperty {
        val context: Context = App.context
        context.getSharedPreferences(context.packageName + "policy_pref", Context.MODE_PRIVATE)
    }

    val isPolicyAccepted: Boolean
        get() = sharedPreferences.getBoolean("KEY_1", false)

    fun acceptPolicy() {
        sharedPreferences.edit().putBoolean("KEY_1", true).apply()
    }
}
