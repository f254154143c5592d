/*
 * Inflates fragment_modifiers and exposes its toolbar, list and two primary buttons. The lookups
 * run as property initializers, in declaration order, as soon as inflate constructs the binding
 * from the new root. The root is added to the parent by hand only when attachToParent is set.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.FoodSoul.KrasnodarNet.R

/**
 * Привязка разметки fragment_modifiers
 */
class FragmentModifiersBinding private constructor(val root: View) {

    val toolbar: FSToolbar = root.findViewById(R.id.toolbar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val modifierButton: PrimaryButtonView = root.findViewById(R.id.modifierButton)
    val modifierButtonForBasket: PrimaryButtonView = root.findViewById(R.id.modifierButtonForBasket)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentModifiersBinding {
            val root = inflater.inflate(R.layout.fragment_modifiers, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentModifiersBinding(root)
        }
    }
}
