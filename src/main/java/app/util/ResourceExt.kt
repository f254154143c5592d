/*
 * Global accessors for dimensions, integers, translated strings, the DI component and the router,
 * all reached through the App singleton or Translations. String lookups return empty text under
 * Robolectric, which is detected when both the device and the product are named robolectric.
 */
package app.util

import android.os.Build
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import app.navigation.base.Router
import com.foodsoul.domain.App
import di.AppComponent

fun getDimenPx(@DimenRes res: Int): Int = App.getInstance().resources.getDimensionPixelSize(res)

fun getIntegerRes(@IntegerRes res: Int): Int = App.getInstance().resources.getInteger(res)

fun getQuantityString(@StringRes stringId: Int, quantity: Int, vararg formatArgs: Any): String {
    // `quantity` chooses the plural form, and `formatArgs` are passed on separately for
    // substitution.
    return Translations.getPluralString(stringId, quantity, *formatArgs)
}

fun getStringOrEmpty(@StringRes stringId: Int): String {
    return if (isRobolectric()) {
        ""
    } else {
        Translations.getString(stringId)
    }
}

fun getStringByName(resName: String, enableCrashlytics: Boolean = true): String {
    return if (isRobolectric()) {
        ""
    } else {
        Translations.getStringByName(resName, enableCrashlytics)
    }
}

fun getAppComponent(): AppComponent = App.getInstance().getComponent()

fun getRouter(): Router = getAppComponent().router()

/**
 * A null Build field counts as empty text, so the check is then false.
 */
fun isRobolectric(): Boolean = (Build.DEVICE ?: "") == "robolectric" && (Build.PRODUCT
        ?: "") == "robolectric"
