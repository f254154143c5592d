/*
 * Wraps an inflated left_menu_item view and looks up its icon, title and sum views once, so
 * callers reach them as fields. Instances are made only through inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.foodsoul.presentation.base.view.base.BaseImageView
import ru.FoodSoul.KrasnodarNet.R

class LeftMenuItemBinding private constructor(val root: View) {
    val icon: BaseImageView = root.findViewById(R.id.icon)
    val title: TextView = root.findViewById(R.id.title)
    val sum: TextView = root.findViewById(R.id.sum)

    companion object {
        // Inflates with attachToParent false and then adds the view itself, so a null parent
        // leaves the row unattached.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            LeftMenuItemBinding(inflater.inflate(R.layout.left_menu_item, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
