/*
 * Wraps the socials layout and exposes its two row containers, firstRow and secondRow, looked up
 * once from root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import ru.FoodSoul.KrasnodarNet.R

class SocialsBinding private constructor(val root: View) {
    val firstRow: LinearLayout = root.findViewById(R.id.firstRow)
    val secondRow: LinearLayout = root.findViewById(R.id.secondRow)

    companion object {
        // The view is attached by addView after inflation, and only when this is requested and a
        // parent exists.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SocialsBinding(inflater.inflate(R.layout.socials, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
