/*
 * Inflates the location list layout and holds its root, toolbar and list view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.locations.LocationListView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.FoodSoul.KrasnodarNet.R

/**
 * Привязка разметки location_list.xml
 */
class LocationListBinding private constructor(
    val root: View,
    val locationListToolbar: FSToolbar,
    val locationList: LocationListView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LocationListBinding {
            // Inflates without attaching so the parent supplies layout params, then adds the root
            // to the parent only when asked. With a null parent nothing is added.
            val root = inflater.inflate(R.layout.location_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return LocationListBinding(root, root.findViewById(R.id.locationListToolbar), root.findViewById(R.id.locationList))
        }
    }
}
