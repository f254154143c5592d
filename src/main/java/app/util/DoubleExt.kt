/*
 * Rounds and formats Double amounts for display, taking precision, rounding mode, currency symbols
 * and the price template from LocationPrefs. The currency formatters fill the template by
 * replacing "c" with the symbol and "p" with the number text. Rounded text goes through
 * roundToPlainString and roundedDecimal, which first snaps the value to two decimals half-even and
 * then applies the requested scale and BigDecimal mode.
 */
package app.util

import app.prefs.LocationPrefs
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Rounds to the nearest hundredth through an Int, e.g. 1.236 -> 123.6 -> 124 -> 1.24.
 */
fun Double.roundToHundredths() = (this * 100).roundToInt() / 100.0

fun Double.roundTo(round: Int = LocationPrefs.getPrecisionValue()) = when {
    // Values already at two decimals pass through unchanged; otherwise roundWithMode floors, e.g.
    // 1.239 with round 1 becomes 1.24 and then 1.2.
    round == 2 && this == roundToHundredths() -> this
    else -> roundWithMode(round, BigDecimal.ROUND_FLOOR)
}

/**
 * Floors to the LocationPrefs precision, strips trailing zeros and appends a space and the bonus
 * currency symbol.
 */
fun Double.formatWithUnit() = roundToPlainString(
    round = LocationPrefs.getPrecision(), mode = BigDecimal.ROUND_FLOOR
) + ' ' + LocationPrefs.getBonusCurrencySymbol()

fun Double.formatCurrency(): String {
    val symbol = LocationPrefs.getCurrencySymbol()
    val format = LocationPrefs.getPriceFormat()
    // Whole values print without decimals (12.0 -> "12"); others are not rounded, and the dot
    // becomes a comma (12.5 -> "12,5").
    val priceString = if (toInt().toDouble() == this) toInt().toString() else toDecimalString()
    return format.replace("c", symbol).replace("p", priceString)
}

fun Double.formatCurrencyRounded(
    round: Int = LocationPrefs.getPrecision(), stripTrailingZeros: Boolean = true
): String {
    val symbol = LocationPrefs.getCurrencySymbol()
    val value = roundToPlainString(round, stripTrailingZeros)
    return LocationPrefs.getPriceFormat().replace("c", symbol).replace("p", value)
}

fun Int.formatCurrencyInt(): String {
    val priceValue = String.format("%d", this)
    val currency = LocationPrefs.getCurrencySymbol()
    return LocationPrefs.getPriceFormat().replace("c", currency).replace("p", priceValue)
}

fun Double.roundWithMode(
    round: Int = LocationPrefs.getPrecision(), mode: Int = LocationPrefs.getRoundMode()
) = when {
    // Scale 0 floors whatever mode is passed, unless it is ceiling, so 2.7 with ROUND_HALF_UP
    // gives 2.0.
    round == 0 && mode != BigDecimal.ROUND_CEILING -> floor(this)
    else -> roundedDecimal(round, mode).toDouble()
}

fun Double.roundedDecimal(round: Int, mode: Int): BigDecimal {
    var decimal = BigDecimal(this)
    // To avoid rounding to 1.3 really being 1.29999999997 which will round to 1.29
    decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_EVEN)
    // At most two decimals are kept
    val checkRound = if (round > 2) 2 else round
    // The result has scale min(round, 2).
    decimal = decimal.setScale(checkRound, mode)
    return decimal
}

fun Double.roundToPlainString(
    round: Int = LocationPrefs.getPrecision(),
    stripTrailingZeros: Boolean = true,
    mode: Int = LocationPrefs.getRoundMode()
): String {
    // Scale 0 without ceiling truncates through toInt, e.g. 2.9 -> "2".
    if (round == 0 && mode != BigDecimal.ROUND_CEILING) {
        return toInt().toString()
    }
    var decimal = roundedDecimal(round, mode)
    // Stripping turns 10.00 into 1E+1; toPlainString still prints "10".
    if (stripTrailingZeros) decimal = decimal.stripTrailingZeros()
    return decimal.toPlainString()
}

fun Double.toDecimalString() =
    if (toInt().toDouble() == this) toInt().toString() else toString().replace('.', ',')

/**
 * Needs both floor and the nearest integer within 1e-5 (a Float literal widened to Double), so
 * 2.999999 is not whole.
 */
fun Double.isWhole() = abs(floor(this) - this) < 1e-5f
        && abs(roundToInt() - this) < 1e-5f

fun Double.isEqualTo(other: Double) = abs(this - other) < 1e-5f

fun Double.isZero() = abs(this) < 1e-5f
