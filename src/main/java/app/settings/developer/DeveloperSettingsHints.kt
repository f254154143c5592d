/*
 * Supplies the selectable labels for developer settings that have a fixed set of choices, acting
 * as a function from a setting name to its hints. App type, theme and template yield one label per
 * enum constant in declaration order, image ratio returns the supported ratios, and any other
 * setting gets null, meaning it has no fixed choices.
 */
package app.settings.developer

import app.util.AspectRatioUtils
import app.prefs.ThemePrefs.Theme
import app.util.getDeveloperTypeName
import app.util.getStringOrEmpty
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.textdata.TextDataModelName

internal object DeveloperSettingsHints : (TextDataModelName) -> List<String>? {

    override fun invoke(name: TextDataModelName): List<String>? {
        return when (name) {
            TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> {
                val result = mutableListOf<String>()
                for (activityField in ActivityField.values()) {
                    result.add(activityField.getDeveloperTypeName())
                }
                result
            }
            TextDataModelName.DEVELOPER_SETTINGS_THEME -> {
                val result = mutableListOf<String>()
                for (theme: Theme in enumValues<Theme>()) {
                    result.add(theme.title)
                }
                result
            }
            TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE -> {
                val result = mutableListOf<String>()
                for (template: Template in enumValues<Template>()) {
                    // Template labels are read from string resources, so a missing string gives an
                    // empty label rather than failing.
                    result.add(getStringOrEmpty(template.hintRes))
                }
                result
            }
            TextDataModelName.DEVELOPER_SETTINGS_IMAGE_RATIO ->{
                AspectRatioUtils.getSupportedRatios()
            }
            else -> null
        }
    }
}
