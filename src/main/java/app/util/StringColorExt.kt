/*
 * Parses a hex color given without '#', falling back to the theme color of defaultColorRes when
 * the string is null, empty or fails to parse.
 */
package app.util

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes

fun String?.parseColorOrDefault(context: Context, @AttrRes defaultColorRes: Int) =
    if (isNullOrEmpty()) {
        context.getThemeColor(defaultColorRes)
    } else {
        try {
            Color.parseColor("#$this")
        } catch (e: Exception) {
            context.getThemeColor(defaultColorRes)
        }
    }
