/*
 * Inflates fragment_about and exposes its root and the about_map view as lifecycleView.
 */
package app.about

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import geolocation.GeolocationMapView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Привязка разметки fragment_about.xml
 */
class FragmentAboutBinding private constructor(val root: View, val lifecycleView: GeolocationMapView) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAboutBinding {
            // Inflating unattached makes inflate return the layout root rather than the parent;
            // attaching it by hand afterwards gives the same placement.
            val root = inflater.inflate(R.layout.fragment_about, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentAboutBinding(root, root.findViewById(R.id.about_map))
        }
    }
}
