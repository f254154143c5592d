/*
 * Binding for pickup_address: it inflates the layout and hands its single PickupAddressesView,
 * found by id, to the private constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.pickup.PickupAddressesView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Привязка разметки pickup_address.xml
 */
class PickupAddressBinding private constructor(val root: View, val pickupAddressesMainView: PickupAddressesView) {

    companion object {
        /**
         * As in the other bindings, the root is inflated detached and added to parent only when
         * attachToParent is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PickupAddressBinding {
            val root = inflater.inflate(R.layout.pickup_address, parent, false)
            if (attachToParent) parent?.addView(root)
            return PickupAddressBinding(root, root.findViewById(R.id.pickupAddressesMainView))
        }
    }
}
