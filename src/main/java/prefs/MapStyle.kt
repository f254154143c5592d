/*
 * Picks the map style JSON for the current theme: the dark style when the theme name equals DARK
 * ignoring case, otherwise an empty JSON array with no style rules.
 */
package prefs

import app.prefs.ThemePrefs

/**
 * Стиль карты под тему приложения
 */
object MapStyle {

    private const val DARK_MAP_STYLE = """[
        {"elementType":"geometry","stylers":[{"color":"#242f3e"}]},
        {"elementType":"labels.text.fill","stylers":[{"color":"#746855"}]},
        {"elementType":"labels.text.stroke","stylers":[{"color":"#242f3e"}]},
        {"featureType":"water","elementType":"geometry","stylers":[{"color":"#17263c"}]}
    ]"""

    fun getMapStyleJson(): String =
        if (ThemePrefs.themeName.equals(ThemePrefs.Theme.DARK.name, ignoreCase = true)) DARK_MAP_STYLE else "[]"
}
