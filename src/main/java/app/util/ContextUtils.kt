package app.util

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.config.DeviceInfo
import app.prefs.SettingsPrefs
import com.crashlytics.CrashlyticsManager
import ru.FoodSoul.KrasnodarNet.R
import kotlin.math.floor

/**
 * Opens a browser with specified url. If no app can handle the intent,
 * [ActivityNotFoundException] will be handled (exception message
 * `No Activity found to handle Intent`).
 *
 * @receiver Context object to start the activity
 * @param url url of site
 * @param newTask run in new task
 * @return `true` if successfully opened; otherwise `false`
 */
fun Context.openUrl(url: String, newTask: Boolean): Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if (newTask)
            // Starting an activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        return true
    } catch (ex: ActivityNotFoundException) {
        ex.printStackTrace()
    }
    return false
}

/**
 * Copies text to clipboard manager
 *
 * @receiver Context object to get the clipboard service
 * @param label label for copied text
 * @param text text to copy
 */
fun Context.copyToClipboard(label: String?, text: String?) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // A null label falls back to the app name and null text to an empty string.
    val clip = ClipData.newPlainText(label ?: getStringOrEmpty(R.string.app_name), text
            ?: "")
    clipboard.setPrimaryClip(clip)
}

/**
 * Checks if can make a phone call
 *
 * @receiver Context object to get package manager
 * @return `true` if can make a phone call; otherwise `false`
 */
fun Context.canMakeCall(): Boolean {
    val callIntent = Intent(Intent.ACTION_CALL)
    // Only the tel: scheme matters for resolving handlers; no call is placed. A null package
    // manager gives false.
    callIntent.data = Uri.parse("tel:5551231234")
    val callAppInfo: List<ResolveInfo>? = packageManager?.queryIntentActivities(callIntent, 0)
    return callAppInfo?.isNotEmptyCollection() ?: false
}

/**
 * Converts dp size to pixels
 *
 * @receiver Context object to get screen metrics
 * @param value dp size
 * @return value in pixels
 */
fun Context.dpToPx(value: Float): Int = (value * this.resources.displayMetrics.density).toInt()

/**
 * Converts dp size to pixels
 *
 * @receiver Context object to get screen metrics
 * @param value dp size
 * @return value in pixels
 */
fun Context.dpToPx(value: Int): Int = (value * this.resources.displayMetrics.density).toInt()

@ColorInt
fun Context.getAccentColor(): Int {
    return ThemeResources.Resolver.getAccentColor(this)
}

fun Context.drawableToBitmap(@DrawableRes drawableId: Int, @ColorInt colorInt: Int): Bitmap? {
    val drawable = getTintedDrawable(drawableId, colorInt)
    return drawable?.let {
        // The bitmap takes the drawable's intrinsic size, and the drawable is stretched to fill
        // it.
        val bitmap = Bitmap.createBitmap(it.intrinsicWidth, it.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        it.setBounds(0, 0, canvas.width, canvas.height)
        it.draw(canvas)
        return bitmap
    }
}

@ColorInt
fun Context.getColor(@ColorRes colorRes: Int, checkAccentColor: Boolean = true): Int {
    // Both color_accent and main_color resolve to the runtime accent unless checkAccentColor is
    // false.
    if (!checkAccentColor || !isAccentColor(colorRes)) {
        return ContextCompat.getColor(this, colorRes)
    }
    return getAccentColor()
}

@ColorInt
fun Context.getThemeColor(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    val wasResolved = theme.resolveAttribute(attr, typedValue, true)
    if (wasResolved) {
        // Compares against the static accent resource, read with checkAccentColor = false so it is
        // not itself replaced; a theme attribute holding that exact value is treated as the accent
        // and swapped for the runtime one.
        return getColor(R.color.color_accent, false).let {
            if (it == typedValue.data) {
                return getAccentColor()
            }
            return typedValue.data // возвращает значение цвета
        }
    }
    // An attribute missing from the theme yields black instead of failing.
    return Color.BLACK
}

fun Context.getDimenPixelSize(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun Context.getThemeDrawable(@DrawableRes id: Int): Drawable? {
    return ThemeResources.Resolver.getDrawable(this, id)
}

fun Context.getTintedDrawable(@DrawableRes id: Int, @ColorInt colorInt: Int? = null): Drawable? {
    var drawable: Drawable? = null
    try {
        // Each loader is tried only while the previous one returned null; an exception in any of
        // them is logged and stops the chain, leaving the drawable null.
        drawable = ContextCompat.getDrawable(this, id)
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    this.resources, id, this.theme)
        if (drawable == null)
            drawable = AppCompatResources.getDrawable(this, id)
    } catch (e: Exception) {
        CrashlyticsManager.logThrowable(e)
    }

    // A null colorInt returns the drawable untinted.
    if (colorInt != null) {
        DrawableTint.Tinter.tint(drawable, colorInt, PorterDuff.Mode.SRC_IN)
    }
    return drawable
}

fun Context.getDrawable(@DrawableRes id: Int): Drawable? = getTintedDrawable(id, null)

fun Context.getGridColumns(): Int {
    val widthDp = getScreenWidthDp()
    val newspaperColumnSize = 300.0
    // One column per full 300dp of screen width, e.g. 720dp gives floor(2.4) = 2; widths under
    // 300dp give 0.
    return floor(widthDp / newspaperColumnSize).toInt()
}

fun Context.getLayoutColumns(): Int {
    val landscapeColumnsCount = 3 // three columns when orientation is landscape
    val portraitColumnsCount = 2 // two columns when orientation is portrait
    val constColumnCount = 1 // const one column

    // Tablets pick 3 or 2 columns by orientation; other devices use 2 only when the two-column
    // preference is on, otherwise 1.
    return if (DeviceInfo.isTabletEnabled())
        (if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) landscapeColumnsCount else portraitColumnsCount)
    else (if (SettingsPrefs.isItemsInTwoColumns) portraitColumnsCount else constColumnCount)
}

fun Context.getScreenHeightPx(): Int {
    return resources.displayMetrics.heightPixels
}

fun Context.getScreenWidthDp(): Int {
    return resources.configuration.screenWidthDp
}

fun Context.getScreenWidthPx(): Int {
    return resources.displayMetrics.widthPixels
}

private fun isAccentColor(@ColorRes colorRes: Int): Boolean {
    return (colorRes == R.color.color_accent
            || colorRes == R.color.main_color)
}

fun Context.isTablet(): Boolean {
    val columnsCount = getLayoutColumns()
    val minColumnsCountForTabletLayout = 2
    // Any layout with two or more columns counts as a tablet, including a phone with the
    // two-column preference on.
    return columnsCount >= minColumnsCountForTabletLayout
}

fun Context.isPortrait(): Boolean {
    return resources.configuration.orientation == ORIENTATION_PORTRAIT
}

fun Context.openAppSettings() {
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(this)
    }
}

/**
 * Opens a mail app to write a message to the specified address. If no app can handle the intent,
 * [ActivityNotFoundException] will be handled (exception message
 * `No Activity found to handle Intent`).
 *
 * @receiver Context object to start the activity
 * @param email recipient address
 * @param themeMail subject of the message
 * @param text body of the message
 * @return `true` if successfully opened; otherwise `false`
 */
fun Context.sendEmail(email: String, themeMail: String?, text: String?): Boolean {
    try {
        val intent = Intent(Intent.ACTION_SENDTO)
        // Subject and body are URI-encoded so characters such as & or ? in them cannot split the
        // query; null values become empty.
        intent.data = Uri.parse("mailto:$email?subject=${Uri.encode(themeMail.orEmpty())}&body=${Uri.encode(text.orEmpty())}")
        startActivity(intent)
        return true
    } catch (ex: ActivityNotFoundException) {
        ex.printStackTrace()
    }
    return false
}
