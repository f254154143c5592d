/*
 * Formats an Int color as "#RRGGBB"; masking drops the alpha byte.
 */
package app.util

fun Int.toHexColorString() = String.format("#%06X", 0xffffff and this)
