/*
 * Receives the color chosen in a picker dialog for one developer setting and hands it to the
 * settings fragment. The setting name picks which fragment setter runs; dismissing the dialog does
 * nothing.
 */
package app.settings.developer

import app.colorpicker.ColorPickerCallback
import com.foodsoul.data.dto.textdata.TextDataModelName
import developer.DeveloperSettingsFragment

/**
 * Обрабатывает получение цвета.
 *
 * @param name Тип цвета.
 * @param fragment Получатель цвета.
 */
class ColorPickerListener internal constructor(
        private val name: TextDataModelName,
        private val fragment: DeveloperSettingsFragment) : ColorPickerCallback {

    override fun onDismissed(dialogId: Int) = Unit

    override fun onColorSelected(dialogId: Int, color: Int) {
        when (name) {
            TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR -> fragment.setAccentColor(color)
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES -> fragment.setSideMenuIconsTitlesColor(color)
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND -> fragment.setSideMenuBackgroundColor(color)
            else -> Unit
        }

        // Runs for every name, including ones with no setter, so the row always shows the picked
        // color as formatted by the fragment.
        fragment.binding.settingsView.updateValue(name, fragment.formatColor(color))
    }
}
