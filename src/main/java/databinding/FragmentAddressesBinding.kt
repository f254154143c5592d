/*
 * Inflates fragment_addresses and hands out its toolbar, refresh layout, address list, empty-state
 * button and progress view. The constructor is private, so inflate is the only way to get an
 * instance. inflate never lets the inflater attach the view and adds the root to the parent itself
 * only when attachToParent is set.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.FoodSoul.KrasnodarNet.R

/**
 * Привязка разметки fragment_addresses.xml
 */
class FragmentAddressesBinding private constructor(
    val root: View,
    val toolbar: FSToolbar,
    val swiperefresh: SwipeRefreshLayout,
    val addressListRecycler: RecyclerView,
    val addressEmptyNotify: ShadowNotifyButton,
    val addressProgressView: LayoutProgressBinding
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAddressesBinding {
            val root = inflater.inflate(R.layout.fragment_addresses, parent, false)
            if (attachToParent) parent?.addView(root)
            // Every lookup happens once, here. The progress view is wrapped in
            // LayoutProgressBinding, whose root is the included layout's view found by its id.
            return FragmentAddressesBinding(
                root,
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.swiperefresh),
                root.findViewById(R.id.addressListRecycler),
                root.findViewById(R.id.addressEmptyNotify),
                LayoutProgressBinding(root.findViewById(R.id.addressProgressView))
            )
        }
    }
}
