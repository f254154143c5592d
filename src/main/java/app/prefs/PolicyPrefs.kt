package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.config.lazy_auto
import com.foodsoul.domain.App

object PolicyPrefs {
    private val sharedPreferences: SharedPreferences by lazy_auto {
        val context: Context = App.getAppContext()
        context.getSharedPreferences(context.packageName + "policy_pref", Context.MODE_PRIVATE)
    }

    val isPolicyAccepted: Boolean
        get() = sharedPreferences.getBoolean("KEY_1", false)

    fun acceptPolicy() {
        sharedPreferences.edit().putBoolean("KEY_1", true).apply()
    }
}
