/*
 * Shows developer overrides as one settings list of seven items: four picked from a list and three
 * colours. onViewCreated registers every name with settingsView and fills in each current value
 * from SettingsPrefs or ThemePrefs through currentValue. A tap goes to selectValue, which opens
 * either a list picker built from DeveloperSettingsHints or a colour picker. A list choice is
 * written to prefs at once and followed by a restart prompt. A colour choice comes back through
 * the public setters via ColorPickerListener.
 */
package developer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.branch.select.InjectedFragment
import app.colorpicker.ColorPickerDialog
import app.databinding.FragmentDeveloperSettingsBinding
import app.prefs.SettingsPrefs
import app.prefs.ThemePrefs
import app.settings.developer.ColorPickerListener
import app.settings.developer.DeveloperSettingsHints
import app.settings.developer.ShowDialogAction
import app.util.getDeveloperTypeName
import app.util.getStringOrEmpty
import app.util.parseColorOrDefault
import app.util.showChildPicker
import app.util.showDialog
import app.util.toHexColorString
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.textdata.TextDataModelName
import di.AppComponent
import ru.FoodSoul.KrasnodarNet.R

/**
 * Настройки разработчика: вид приложения, тема, шаблон, пропорции картинок и цвета оформления.
 * Значения сохраняются переопределениями в SettingsPrefs
 */
class DeveloperSettingsFragment : InjectedFragment() {

    internal lateinit var binding: FragmentDeveloperSettingsBinding

    /**
     * Shown after the list items. These three values are read from and stored in SettingsPrefs as
     * hex colour strings.
     */
    private val colorNames = listOf(
        TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR,
        TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES,
        TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND
    )

    private val listNames = listOf(
        TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE,
        TextDataModelName.DEVELOPER_SETTINGS_THEME,
        TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE,
        TextDataModelName.DEVELOPER_SETTINGS_IMAGE_RATIO
    )

    /**
     * Nothing is injected, because the fragment reads its prefs objects directly.
     */
    override fun inject(appComponent: AppComponent) = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDeveloperSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val names = listNames + colorNames
        binding.settingsView.setItems(names, ::selectValue)
        names.forEach { binding.settingsView.updateValue(it, currentValue(it)) }
    }

    /**
     * Returns the text shown for an item. The theme is matched to ThemePrefs.themeName ignoring
     * case, so an unrecognised stored name gives null, and so does any name not listed here.
     */
    private fun currentValue(name: TextDataModelName): String? = when (name) {
        TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> SettingsPrefs.fieldOfActivity.getDeveloperTypeName()
        TextDataModelName.DEVELOPER_SETTINGS_THEME ->
            ThemePrefs.Theme.values().firstOrNull { it.name.equals(ThemePrefs.themeName, true) }?.title
        TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE -> getStringOrEmpty(SettingsPrefs.template.hintRes)
        TextDataModelName.DEVELOPER_SETTINGS_IMAGE_RATIO -> SettingsPrefs.itemsImageRatio
        TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR -> SettingsPrefs.colorHex
        TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES -> SettingsPrefs.sideMenuTextColor
        TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND -> SettingsPrefs.sideMenuBackgroundColor
        else -> null
    }

    private fun selectValue(name: TextDataModelName) {
        // A null result means the item has no list of choices. In that case a colour picker opens,
        // starting from the stored colour or from colorAccent when the stored value cannot be
        // parsed, with name.ordinal passed as its id.
        val hints = DeveloperSettingsHints(name)
        if (hints == null) {
            val color = currentValue(name).parseColorOrDefault(context, R.attr.colorAccent)
            ColorPickerDialog.show(context, name.ordinal, color, ColorPickerListener(name, this))
            return
        }
        // The picker preselects the current value. The chosen text is turned back into its index
        // in hints, and that index is used directly on values() of ActivityField, ThemePrefs.Theme
        // and Template, so hints must list the entries in the same order as those enums. For the
        // image ratio, the else branch stores the picked text itself, with null becoming an empty
        // string.
        showChildPicker(hints, currentValue(name), { it.orEmpty() }) { value ->
            val index = hints.indexOf(value)
            when (name) {
                TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> SettingsPrefs.setDevFieldOfActivity(ActivityField.values()[index])
                TextDataModelName.DEVELOPER_SETTINGS_THEME -> ThemePrefs.setThemeName(ThemePrefs.Theme.values()[index].name)
                TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE -> SettingsPrefs.setDevTemplateName(Template.values()[index].name)
                else -> SettingsPrefs.itemsImageRatio = value.orEmpty()
            }
            // The shown value is updated right away, and then the restart dialog opens.
            binding.settingsView.updateValue(name, value)
            showDialog(R.string.developer_settings_restart, ShowDialogAction)
        }
    }

    /**
     * The colour setters are called from ColorPickerListener. Each converts the int colour to a
     * hex string through formatColor before saving it.
     */
    fun setAccentColor(color: Int) = SettingsPrefs.setColorHex(formatColor(color), true)

    fun setSideMenuIconsTitlesColor(color: Int) = SettingsPrefs.setDevOverrideColor(formatColor(color))

    fun setSideMenuBackgroundColor(color: Int) = SettingsPrefs.setDevOverrideBottomColor(formatColor(color))

    fun formatColor(color: Int): String = color.toHexColorString()

    companion object {
        fun newInstance() = DeveloperSettingsFragment()
    }
}
