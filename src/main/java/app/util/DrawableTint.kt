package app.util

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * Перекраска картинок
 */
object DrawableTint {

    enum class PorterMode(val mode: PorterDuff.Mode) {
        SRC_IN(PorterDuff.Mode.SRC_IN)
    }

    object Tinter {
        fun tint(drawable: Drawable?, @ColorInt color: Int, mode: PorterMode) {
            drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, mode.mode)
        }
    }
}
