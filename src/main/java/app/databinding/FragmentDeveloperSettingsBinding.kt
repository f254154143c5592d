/*
 * Inflates the developer settings layout and holds its root and settings view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.settings.developer.DeveloperSettingsView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Привязка разметки fragment_developer_settings.xml
 */
class FragmentDeveloperSettingsBinding private constructor(
    val root: View,
    val settingsView: DeveloperSettingsView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDeveloperSettingsBinding {
            // Inflates without attaching, so the parent still supplies layout params, then adds
            // the root to the parent only when asked. With a null parent nothing is added.
            val root = inflater.inflate(R.layout.fragment_developer_settings, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentDeveloperSettingsBinding(root, root.findViewById(R.id.settingsView))
        }
    }
}
