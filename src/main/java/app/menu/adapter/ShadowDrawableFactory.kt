/*
 * Builds row backgrounds. Each is a ripple tinted with the left-menu shadow colour, drawn over a
 * state list that shows the same colour while the view is activated and is transparent otherwise.
 * createBackground is the only public entry and supplies both colours.
 */
package app.menu.adapter

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import app.util.getColor
import ru.FoodSoul.KrasnodarNet.R

object ShadowDrawableFactory {

    fun createBackground(context: Context): Drawable = createRippleBackground(
        backgroundSelectedColor = context.getColor(R.color.shadow_color_left_menu, false),
        backgroundColor = Color.TRANSPARENT
    )

    private fun createStateBackground(
        @ColorInt backgroundSelectedColor: Int,
        @ColorInt backgroundColor: Int
    ): Drawable = StateListDrawable().apply {
        // The activated entry must come before the empty state set. A StateListDrawable uses the
        // first entry that matches, and an empty set matches every state.
        addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(backgroundSelectedColor))
        addState(intArrayOf(), ColorDrawable(backgroundColor))
    }

    /**
     * RippleDrawable requires API 21, and this annotation declares that level to lint.
     */
    @TargetApi(21)
    private fun createRippleBackground(
        @ColorInt backgroundSelectedColor: Int,
        @ColorInt backgroundColor: Int
    ): Drawable = RippleDrawable(
        ColorStateList(arrayOf(intArrayOf()), intArrayOf(backgroundSelectedColor)),
        createStateBackground(backgroundSelectedColor, backgroundColor),
        null
    )
}
