package app.util

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes

fun String?.parseColorOrDefault(context: Context, @AttrRes defaultColorRes: Int) =
    if (isNullOrEmpty()) {
        getThemeColor(context, defaultColorRes)
    } else {
        try {
            Color.parseColor("#$this")
        } catch (e: Exception) {
            getThemeColor(context, defaultColorRes)
        }
    }
