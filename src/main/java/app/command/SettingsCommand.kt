/*
 * Loads settings from the secondary API. For a fresh successful reply, it stores the theme,
 * analytics and option settings, the main color and the theme flags in prefs, and it decides
 * whether to set or reset the theme-changed flag.
 */
package app.command

import com.foodsoul.data.ws.response.SettingsResponse
import app.json.JsonObject
import app.json.addNumber
import app.prefs.SettingsPrefs
import app.prefs.ThemePrefs
import java.io.IOException

/**
 * Команда на получение настроек
 */

class SettingsCommand : BaseCommand<SettingsResponse>(SettingsResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): SettingsResponse {
        val json = JsonObject().apply { addNumber("timestamp", getTimestamp()) }
        val result = getSecondaryApiService().getSettings(json)
                .execute()
                .body()!!

        if (!result.isCache && !result.isError) {
            SettingsPrefs.setThemeSettings(result.settings?.theme)
            SettingsPrefs.setAnalyticsSettings(result.settings?.analyticsSettings)
            SettingsPrefs.setOptionsSettings(result.settings?.options)

            // This is read before setColorHex so that the comparison below uses the previously
            // stored color.
            val oldColor = SettingsPrefs.colorHex
            val newColor = result.settings?.theme?.colorScheme?.getMainColor()
            SettingsPrefs.setColorHex(newColor, false)

            val autoChangeTheme = result.settings?.theme?.autoChangeTheme ?: false
            ThemePrefs.setAutoChangeTheme(autoChangeTheme)
            val themeName = result.settings?.theme?.themeName
            ThemePrefs.setThemeName(themeName)

            // The flag is set only when a new color exists and differs: stored "#112233" with new
            // "#445566" sets it, while a null or equal new color resets it.
            if (newColor != null && oldColor != newColor) {
                ThemePrefs.setThemeChanged()
            } else {
                ThemePrefs.resetThemeChanged()
            }
        } else {
            ThemePrefs.resetThemeChanged()
        }

        return result
    }

    /**
     * Branch 5, chain 2, language "ru" and city 7 give
     * "settings_getBranchId_5_chainId_2_language_ru_cityId_7".
     */
    override fun getCacheKey(): String { return "settings_getBranchId_${getBranchId()}${getScopeKey()}" }

}
