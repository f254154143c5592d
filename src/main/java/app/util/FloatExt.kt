/*
 * Float counterparts of the Double helpers: hundredths rounding done in Double, currency text from
 * the LocationPrefs template, conversion from dp to px, and approximate equality.
 */
package app.util

import android.content.res.Resources
import android.util.TypedValue
import app.prefs.LocationPrefs
import kotlin.math.abs
import kotlin.math.roundToInt

fun Float.roundToHundredths() = ((toDouble() * 100).roundToInt() / 100.0).toFloat()

fun Float.formatCurrency(): String {
    val symbol = LocationPrefs.getCurrencySymbol()
    val format = LocationPrefs.getPriceFormat()
    val priceString = if (toInt().toFloat() == this) toInt().toString() else toDecimalString()
    return format.replace("c", symbol).replace("p", priceString)
}

/**
 * Scales by display density and truncates, so 10dp at density 2.625 gives 26 px.
 */
fun Float.dpToPx(resources: Resources): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this, resources.displayMetrics
).toInt()

fun Float.toDecimalString() =
    if (toInt().toFloat() == this) toInt().toString() else toString().replace('.', ',')

infix fun Float.isApproxEqual(other: Float) = abs(this - other) < 1e-5f
