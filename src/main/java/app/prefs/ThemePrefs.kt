/*
 * Keeps the theme name and two flags in a private SharedPreferences file, obtained through
 * lazyProperty from App.context. The file name is the package name with theme_pref appended
 * directly, with no separator. When never written, the getters return false, null and false. Each
 * setter writes with apply(), so readers in this process see the new value at once while the disk
 * write finishes later. The changed flag is set only by setThemeChanged and cleared only by
 * resetThemeChanged.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.config.lazyProperty
import com.foodsoul.domain.App

/**
 * Тема приложения, присланная сервером: её имя, смена темы по времени суток
 * и отметка, что тема изменилась и экран надо пересоздать
 */
object ThemePrefs {

    enum class Theme(val title: String) {
        LIGHT("Светлая"),
        DARK("Тёмная")
    }

    private val sharedPreferences: SharedPreferences by lazyProperty {
        val context: Context = App.context
        context.getSharedPreferences(context.packageName + "theme_pref", Context.MODE_PRIVATE)
    }

    val isAutoChangeTheme: Boolean
        get() = sharedPreferences.getBoolean("KEY_1", false)

    fun setAutoChangeTheme(autoChange: Boolean) {
        sharedPreferences.edit().putBoolean("KEY_1", autoChange).apply()
    }

    val themeName: String?
        get() = sharedPreferences.getString("KEY_2", null)

    fun setThemeName(name: String?) {
        sharedPreferences.edit().putString("KEY_2", name).apply()
    }

    val isThemeChanged: Boolean
        get() = sharedPreferences.getBoolean("KEY_3", false)

    fun setThemeChanged() {
        sharedPreferences.edit().putBoolean("KEY_3", true).apply()
    }

    fun resetThemeChanged() {
        sharedPreferences.edit().putBoolean("KEY_3", false).apply()
    }
}
