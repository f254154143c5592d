/*
 * Applies a PorterDuff color filter after mutate(), so drawables that share the same constant
 * state keep their colors; a null drawable does nothing.
 */
package app.util

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * Перекраска картинок
 */
object DrawableTint {

    object Tinter {
        fun tint(drawable: Drawable?, @ColorInt color: Int, mode: PorterDuff.Mode) {
            drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, mode)
        }
    }
}
