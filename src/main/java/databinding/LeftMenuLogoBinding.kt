/*
 * Wraps an inflated left_menu_logo view and exposes its logotype image, found once when the
 * binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.foodsoul.presentation.base.view.WebImageView
import ru.FoodSoul.KrasnodarNet.R

class LeftMenuLogoBinding private constructor(val root: View) {
    val logotype: WebImageView = root.findViewById(R.id.logotype)

    companion object {
        // The view is added to parent only when attachToParent is true and parent is non-null.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            LeftMenuLogoBinding(inflater.inflate(R.layout.left_menu_logo, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
