package app.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import app.prefs.SettingsPrefs
import ru.FoodSoul.KrasnodarNet.R

/**
 * Ресурсы темы, которые настройки заведения могут переопределить
 */
object ThemeResources {

    object Resolver {

        /** Фирменный цвет из настроек, иначе цвет акцента приложения */
        @ColorInt
        fun getAccentColor(context: Context): Int {
            // Stored without '#'. parseColor accepts RRGGBB or AARRGGBB, for example "FF5722".
            val hex = SettingsPrefs.colorHex
            if (!hex.isNullOrEmpty()) {
                try {
                    return Color.parseColor("#$hex")
                } catch (e: IllegalArgumentException) {
                    // неверный цвет в настройках: остаётся цвет приложения
                }
            }
            // Also used when the stored value is null or empty.
            return ContextCompat.getColor(context, R.color.color_accent)
        }

        fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = AppCompatResources.getDrawable(context, id)
    }
}
