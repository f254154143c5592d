/*
 * Both builders return a GradientDrawable with 8dp corners. The variant without a color starts
 * transparent and adds a 1dp stroke in the theme's colorShadow, which gives an outline only.
 */
package app.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import ru.FoodSoul.KrasnodarNet.R

/**
 * Скруглённые фоны: рамка поля ввода и цветная плашка
 */
object BackgroundFactory {

    fun createBackground(context: Context): Drawable = createBackground(context, Color.TRANSPARENT).apply {
        setStroke(context.dpToPx(1), context.getThemeColor(R.attr.colorShadow))
    }

    fun createBackground(context: Context, @ColorInt color: Int): GradientDrawable = GradientDrawable().apply {
        cornerRadius = context.dpToPx(8).toFloat()
        setColor(color)
    }
}
