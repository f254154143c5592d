package common

import app.prefs.LocationPrefs
import java.util.regex.Pattern

/**
 * Маска номера телефона по формату страны: для показа ("+7 (###) ###-##-##") или для проверки номера
 */
object PhoneFormatHelper {

    /**
     * @param isRegex true - регулярное выражение номера: код страны можно не вводить, знаки маски необязательны
     */
    fun getPhoneMask(isRegex: Boolean, formatId: String?): String? {
        val format = LocationPrefs.findPhoneFormat(formatId) ?: return null
        val mask = format.mask ?: return null
        val code = format.code.orEmpty()
        // The display form is the code, a space, then the mask. With no code, trim drops the
        // leading space.
        if (!isRegex) return "$code $mask".trim()
        // Each '#' matches one digit. Whitespace is optional, and any other mask character is
        // matched literally but optionally, so "(" or "-" may be skipped.
        val body = mask.map { c ->
            when {
                c == '#' -> "\\d"
                c.isWhitespace() -> "\\s?"
                else -> Pattern.quote(c.toString()) + "?"
            }
        }.joinToString("")
        // The quoted country code is optional, so a number typed without it still matches.
        return "(${Pattern.quote(code)})?\\s?$body"
    }
}
