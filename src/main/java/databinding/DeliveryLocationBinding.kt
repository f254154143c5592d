/*
 * Inflates delivery_location and exposes its root and the DeliveryLocationView. inflate never lets
 * the inflater attach the view; it adds the root to the parent itself when asked, so a null parent
 * just yields a detached view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.pickup.DeliveryLocationView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Привязка разметки delivery_location.xml
 */
class DeliveryLocationBinding private constructor(val root: View, val deliveryLocationView: DeliveryLocationView) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DeliveryLocationBinding {
            val root = inflater.inflate(R.layout.delivery_location, parent, false)
            if (attachToParent) parent?.addView(root)
            return DeliveryLocationBinding(root, root.findViewById(R.id.deliveryLocationView))
        }
    }
}
